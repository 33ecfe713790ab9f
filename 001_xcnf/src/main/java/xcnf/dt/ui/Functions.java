package xcnf.dt.ui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
* Swing helpers
*/
public final class Functions {

    private Functions() {
    }

    /**
    * @return the source of the event if it is a component, else null; for an item of a context
    *         menu the component the menu was opened on
    */
    public static Component getComponent(ActionEvent e) {
        Object source = e == null ? null : e.getSource();
        // Climbs nested popups: a submenu's popup is invoked by a menu item that itself sits in a
        // popup, so the loop ends at the component the first popup was opened on.
        while (source instanceof JMenuItem && ((JMenuItem) source).getParent() instanceof JPopupMenu) {
            source = ((JPopupMenu) ((JMenuItem) source).getParent()).getInvoker();
        }
        return source instanceof Component ? (Component) source : null;
    }

    /**
    * @return the component if it is a window, else its window
    */
    public static Window getWindow(Component c) {
        if (c == null) {
            return null;
        }
        // Null if the component is in no window.
        return c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
    }
}
