/*
 * Lays out the visible children of a container in one column from the top inset downward, each
 * stretched to the inner width and given its preferred height, with a fixed gap after each. The
 * preferred and minimum sizes add up the children's heights and take the widest child's width; the
 * layout keeps no state of its own.
 */
package xcnf.utilsPackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
* Stacks the visible children from top to bottom, each as wide as the container
*/
public class VerticalFlowLayout implements LayoutManager {
    private static final int GAP = 2;

    public VerticalFlowLayout() {
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    /**
     * Invisible children take no space. With preferred heights 20 and 30, the height is 20+2+30+2
     * = 54 plus the top and bottom insets, because the gap is also counted after the last child.
     */
    private Dimension size(Container parent, boolean preferred) {
        Insets in = parent.getInsets();
        int w = 0;
        int h = 0;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                w = Math.max(w, d.width);
                h += d.height + GAP;
            }
        }
        return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        // Every child gets the full inner width whatever its own preferred width; a container
        // narrower than its insets yields a negative width here.
        int w = parent.getWidth() - in.left - in.right;
        int y = in.top;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                // Layout always uses preferred heights, even when the container is smaller than
                // the preferred size, so lower children may fall outside it; extra height stays
                // empty below the last child.
                int h = c.getPreferredSize().height;
                c.setBounds(in.left, y, w, h);
                y += h + GAP;
            }
        }
    }
}
