package xcnf.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        for (String key : new String[] {"xcnf.jdbc.driver", "xcnf.jdbc.url", "xcnf.jdbc.user", "xcnf.jdbc.password", "xcnf.rmi.port"}) {
            System.clearProperty(key);
        }
    }

    @Test
    void publishedViewIsReadThroughTheRegistry() throws Exception {
        Global.suppressErrMsg = true;
        System.setProperty("xcnf.jdbc.driver", "org.h2.Driver");
        System.setProperty("xcnf.jdbc.url", "jdbc:h2:" + dir.resolve("db").toAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE;BUILTIN_ALIAS_OVERRIDE=TRUE");
        System.setProperty("xcnf.jdbc.user", "sa");
        System.setProperty("xcnf.jdbc.password", "");
        context = XLogin.doLogin(0, "perla", "perla");
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("xcnf.rmi.port", String.valueOf(free.getLocalPort()));
        }
        Global.setViewContext(context);
        XcnfRmi.publish();

        final IRmiView rmiView = (IRmiView) XcnfRmi.reconnect(context, false).getRemoteObject("RmiView");
        final IViewModel model = rmiView.getViewModel("XCNF_TABLE", "VIEW_NAME='XViewFrame'");
        assertEquals(1, model.getRowCount());
        assertEquals("XCNF_VIEW", model.getValueAt(0, model.findColumn("DB_TABLE")));
    }
}
