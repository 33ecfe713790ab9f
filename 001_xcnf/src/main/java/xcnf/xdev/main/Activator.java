/*
 * Runs the admin main frame as an OSGi bundle. start stores the bundle context and builds the
 * frame on the Swing event thread, waiting until it is done; stop hides and disposes the frame.
 * When the frame is closed, the window listener stops bundle 0, the OSGi system bundle, which
 * shuts down the framework.
 */
package xcnf.xdev.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class Activator
        implements BundleActivator, Runnable
{
    /*
     * The BundleContext of this bundle, used to stop the framework when the
     * frame is closed.
     */
    private volatile BundleContext context;

    /**
     * Go to the event thread.
     */
    @Override
    public void start(BundleContext context) throws Exception
    {
        this.context = context;
        // invokeAndWait throws an Error when called from the event thread itself, so run is called
        // directly there.
        if (SwingUtilities.isEventDispatchThread())
        {
            run();
        } else
        {
            SwingUtilities.invokeAndWait(this);
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        frame.setVisible(false);
        frame.dispose();
        frame = null;
        this.context = null;
    }

    private volatile MainFrame frame;

    /**
     * run in the event thread
     */
    @Override
    public void run()
    {
        // Clears any default handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assert SwingUtilities.isEventDispatchThread();

        final MainAdmin main = new MainAdmin();
        frame = main.createFrame();

        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(final WindowEvent e)
            {
                try
                {
                    // windowClosed fires only after the frame has been disposed.
                    context.getBundle(0L).stop();
                } catch (BundleException be)
                {
                    be.printStackTrace();
                }
            }
        });
        frame.setVisible(true);
    }
}
