package alriren.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.URL;

import org.junit.jupiter.api.Test;

import alriren.widgets.SplashWindow;

/** Starts an application's main behind a splash image. */
public class ApplicationLauncherTest {

    /**
     * Static because the launcher calls the static App.main by class name, and the test reads the
     * result afterwards.
     */
    static String[] started;
    static boolean splashShowing;

    public static class App {
        public static void main(String[] args) {
            started = args;
            for (Window w : Window.getWindows()) {
                // Checked inside main, so this passes only if the splash is already showing when
                // main starts.
                splashShowing |= w instanceof SplashWindow && w.isShowing();
            }
        }
    }

    @Test
    void showsTheSplashAndStartsMain() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        new ApplicationLauncher() {
            @Override
            public URL getSplashImage() {
                // getClass() is the anonymous subclass, and the leading slash makes the resource
                // path absolute.
                return getClass().getResource("/alriren/swing/build/void.gif");
            }

            @Override
            public String getApplicationClass() {
                return App.class.getName();
            }
        }.launch(new String[] {"-x"});
        assertArrayEquals(new String[] {"-x"}, started);
        assertTrue(splashShowing);
    }
}
