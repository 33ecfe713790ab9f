package xcnf.utilsPackage;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
* Asks for a name (of a view or column)
*/
public final class ViewNameDialog {

    private ViewNameDialog() {
    }

    public static String open(Frame parent) {
        return open(parent, null);
    }

    /**
    * @param proposed the name offered, may be null
    * @return the name, null if cancelled
    */
    public static String open(Frame parent, String proposed) {
        Object answer = JOptionPane.showInputDialog(parent, "Name:", "Name eingeben", JOptionPane.QUESTION_MESSAGE, null,
                null, proposed);
        // Cancel or closing the dialog gives null. OK on an empty field gives "", not null.
        return answer == null ? null : answer.toString();
    }
}
