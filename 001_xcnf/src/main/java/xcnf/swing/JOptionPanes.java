package xcnf.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Message boxes
*/
public final class JOptionPanes {
    private static final Logger LOGGER = LoggerFactory.getLogger(JOptionPanes.class);

    private JOptionPanes() {
    }

    /**
    * an error message box; the cause is logged and its message shown below the message
    */
    public static void showErrorDialog(Component parent, Object message, String title, Throwable cause) {
        // The cause is logged with the title as the message, even when the cause is null.
        LOGGER.error(title, cause);
        Object shown = message;
        if (cause != null && cause.getMessage() != null) {
            // An array message shows each element on its own line. Without a cause message, only
            // the message is shown.
            shown = new Object[] { message, "Ursache: " + cause.getMessage() };
        }
        JOptionPane.showMessageDialog(parent, shown, title, JOptionPane.ERROR_MESSAGE);
    }
}
