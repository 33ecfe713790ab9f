package alriren.app;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.net.URL;

import alriren.widgets.SplashWindow;

/**
 * Utility class to assist application launching. Use it to show a splash image
 * before your application is launched.
 *
 */
public abstract class ApplicationLauncher {

    public ApplicationLauncher() {
    }

    /**
     * The splash image shown before anything else is started.
     *
     * @return An URL pointing to an image resource.
     */
    public abstract URL getSplashImage();

    /**
     * The name of the class whose 'main' should be invoked to start the
     * execution of the application.
     *
     * @return A class name.
     */
    public abstract String getApplicationClass();

    /**
     * Shows the splash image, invokes the application's 'main' and disposes
     * the splash afterwards; exits the VM if the application cannot be started.
     */
    protected void launch(String[] args) {
        // A null URL is allowed and simply means no splash is shown.
        URL imageURL = getSplashImage();
        final Frame splashFrame = null == imageURL ? null :
            SplashWindow.splash(
            Toolkit.getDefaultToolkit().createImage(imageURL));

        try {
            // The application class is loaded through this launcher's own class loader, and 'main'
            // is looked up reflectively, so the named class must declare a public static
            // main(String[]); the receiver passed to invoke is ignored for a static method.
            getClass().getClassLoader().loadClass(getApplicationClass()).
                getMethod("main", String[].class).invoke(this, new Object[]{args});
        } catch (Throwable t) {
            t.printStackTrace();

            System.err.flush();
            // Any failure to load, find or run 'main' ends the VM with status 911, after the trace
            // has been flushed to stderr.
            System.exit(911);
        } finally {
            // Disposal is posted to the event queue so that the splash frame is released on the
            // AWT thread, whether main returned normally or threw.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (null != splashFrame) {
                        splashFrame.dispose();
                    }
                }
            });
        }
    }
}
