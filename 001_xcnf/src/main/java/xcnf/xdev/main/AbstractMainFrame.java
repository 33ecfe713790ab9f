package xcnf.xdev.main;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * Base frame with screen sizing helpers; 800x600 is assumed when there is no display.
 */
abstract class AbstractMainFrame extends JFrame
{
    static final long serialVersionUID = -3292134708903223093L;

    /**
     * Resizes the frame to the default size (3/4 of the screen) at position 0/0.
     */
    protected void fitToScreen()
    {
        setBounds(0, 0, getDefaultWidth(), getDefaultHeight());
    }

    /**
     * get screen width
     *
     * @return x size
     */
    protected int getScreenWidth()
    {
        try
        {
            return Toolkit.getDefaultToolkit().getScreenSize().width;
        } catch (HeadlessException t)
        {
            return 800;
        }
    }

    /**
     * get screen height
     *
     * @return y size
     */
    protected int getScreenHeight()
    {
        try
        {
            return Toolkit.getDefaultToolkit().getScreenSize().height;
        } catch (HeadlessException t)
        {
            return 600;
        }
    }

    /**
     * get default width (3/4)
     *
     * @return width
     */
    protected int getDefaultWidth()
    {
        // Multiplies before dividing so integer rounding happens only once, for example 1920 gives
        // 1440.
        return 3 * getScreenWidth() / 4;
    }

    /**
     * get default height (3/4)
     *
     * @return height
     */
    protected int getDefaultHeight()
    {
        return 3 * getScreenHeight() / 4;
    }

    /**
     * Centers the frame on the screen.
     */
    protected void center()
    {
        // Unlike the size getters, this has no headless fallback.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension comp = getSize();
        setLocation((screen.width - comp.width) / 2, (screen.height - comp.height) / 2);
    }
}
