package xcnf.dt.ui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
* Swing helpers
*/
public final class Functions {

    private Functions() {
    }

    /**
    * @return the source of the event if it is a component, else null
    */
    public static Component getComponent(ActionEvent e) {
        return e != null && e.getSource() instanceof Component ? (Component) e.getSource() : null;
    }

    /**
    * @return the component if it is a window, else its window
    */
    public static Window getWindow(Component c) {
        if (c == null) {
            return null;
        }
        return c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
    }
}
