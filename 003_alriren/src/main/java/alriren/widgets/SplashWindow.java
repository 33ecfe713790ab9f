package alriren.widgets;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Window;

/**
 * An undecorated window that shows an image in the middle of the screen while an application
 * starts.
 */
public final class SplashWindow extends Window {

    private static final long serialVersionUID = 1L;

    private final Image image;

    private SplashWindow(Frame owner, Image image) {
        super(owner);
        this.image = image;

        // The image is loaded completely first, so that the window gets its size.
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The window then takes whatever size the image reports.
            Thread.currentThread().interrupt();
        }
        // getWidth and getHeight return -1 while the size is unknown, so the window is kept at
        // least 1x1.
        setSize(Math.max(1, image.getWidth(this)), Math.max(1, image.getHeight(this)));
        setLocationRelativeTo(null);
    }

    @Override
    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }

    /**
     * Shows the image centred on the screen.
     *
     * @param image The splash image.
     * @return The (invisible) owner of the splash; disposing it closes the splash.
     */
    public static Frame splash(Image image) {
        // The frame is never shown. It only owns the splash, and disposing an owner disposes the
        // windows it owns.
        Frame owner = new Frame();
        new SplashWindow(owner, image).setVisible(true);
        return owner;
    }
}
