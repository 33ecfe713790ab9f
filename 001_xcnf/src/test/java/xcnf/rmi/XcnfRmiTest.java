/*
 * Logs in on a temporary database, publishes the instance over RMI on a free port, reconnects as a
 * client and reads the XCNF_TABLE view through the remote RmiView object.
 */
package xcnf.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;

/** A published instance hands copies of its views to another over RMI. */
public class XcnfRmiTest {
    @TempDir
    Path dir;

    private ViewContext context;

    @AfterEach
    void tearDown() {
        context.destroy();
        // The port property is removed again so it can't reach other tests.
        clearSettings("xcnf.rmi.port");
    }

    @Test
    void publishedViewIsReadThroughTheRegistry() throws Exception {
        Global.suppressErrMsg = true;
        useDatabase(dir.resolve("db"));
        context = XLogin.doLogin(0, "perla", "perla");
        // Port 0 makes the system pick a free port. The socket is closed before publish, so the
        // port is free again for RMI.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("xcnf.rmi.port", String.valueOf(free.getLocalPort()));
        }
        Global.setViewContext(context);
        XcnfRmi.publish();

        final IRmiView rmiView = (IRmiView) XcnfRmi.reconnect(context, false).getRemoteObject("RmiView");
        // The second argument is a where condition, which leaves the single row of XViewFrame,
        // whose DB_TABLE is XCNF_VIEW.
        final IViewModel model = rmiView.getViewModel("XCNF_TABLE", "VIEW_NAME='XViewFrame'");
        assertEquals(1, model.getRowCount());
        assertEquals("XCNF_VIEW", model.getValueAt(0, model.findColumn("DB_TABLE")));
    }
}
