package alriren.swing.widgets;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A small indicator light: a filled circle in the foreground colour.
 */
public class Blip extends JComponent
{
	private static final long serialVersionUID = 1L;

    /**
     * The blip keeps its preferred size, so a toolbar does not stretch it.
     */
    @Override
    public Dimension getMaximumSize()
    {
        // A maximum set explicitly still wins.
        return isMaximumSizeSet() ? super.getMaximumSize() : getPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        if (isOpaque())
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // The hint and colour go on a copy of the graphics, so the caller's graphics stay
        // unchanged. The copy is disposed below.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getForeground());
        // The circle fills the smaller side, less a margin of a quarter.
        int size = Math.min(getWidth(), getHeight()) * 3 / 4;
        // For a 40x20 blip: size = 20 * 3 / 4 = 15, drawn at (12, 2).
        g2.fillOval((getWidth() - size) / 2, (getHeight() - size) / 2, size, size);
        g2.dispose();
    }
}
