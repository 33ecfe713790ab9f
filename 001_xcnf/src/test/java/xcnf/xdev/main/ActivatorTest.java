/*
 * Starts an OSGi framework found through ServiceLoader, installs the admin bundle from its source
 * folder by reference and starts it. It then finds the shown admin frame, sends it a
 * window-closing event on the event thread, and expects the framework to stop and return to
 * RESOLVED. The test is skipped when there is no display. The database and the framework cache
 * live in the JUnit temp folder, and the static settings are reset after each run.
 */
package xcnf.xdev.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import xcnf.basicPackage.Global;

/** The admin bundle opens the frame in an OSGi framework, closing the frame stops the framework (needs a screen). */
public class ActivatorTest {
    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        // Resets the static message switch and the settings so that later tests in the same JVM do
        // not inherit them.
        Global.suppressErrMsg = false;
        clearSettings();
    }

    @Test
    void bundleOpensTheFrameAndClosingItStopsTheFramework() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen");
        // Messages are suppressed during the start, so no message dialog waits for a click.
        Global.suppressErrMsg = true;
        useDatabase(dir.resolve("db"));
        // the settings of the README's OSGi start
        final Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, dir.resolve("cache").toString());
        // Boot delegation of every package, with the framework class loader as bundle parent, lets
        // the bundle load classes from the test class path.
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
        config.put("felix.service.urlhandlers", "false");
        // Takes the first FrameworkFactory on the class path; if there is none, next throws
        // NoSuchElementException.
        final Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        // The reference: prefix makes the framework use the bundle directory in place instead of
        // copying it into the cache; the path is resolved against the working directory.
        final Bundle bundle = framework.getBundleContext()
            .installBundle("reference:" + Paths.get("001_xcnf/src/main/osgi/xcnf-admin").toAbsolutePath().toUri());
        bundle.start();

        Frame admin = null;
        // If several shown frames have a title starting with XCNF-Developer, the last one in
        // Frame.getFrames order is kept.
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f.getTitle().startsWith("XCNF-Developer")) {
                admin = f;
            }
        }
        assertNotNull(admin, "admin frame");
        final Frame closing = admin;
        // The close event is dispatched on the event thread, the way a click on the window's close
        // control would arrive.
        SwingUtilities.invokeAndWait(() -> closing.dispatchEvent(new WindowEvent(closing, WindowEvent.WINDOW_CLOSING)));
        // Waits at most 20 seconds; on timeout the event type is WAIT_TIMEDOUT and the check
        // fails.
        assertEquals(FrameworkEvent.STOPPED, framework.waitForStop(20000).getType());
        assertEquals(Bundle.RESOLVED, framework.getState());
        // Destroys the global view context after the framework has stopped.
        Global.getViewContext().destroy();
    }
}
