/*
 * Makes the dialogs that SwingWorkers shows while work runs. The factory keeps the title and, for
 * each owner and cancel action, creates a LogDialog. Its read-only text area collects every
 * message the work reports.
 */
package xcnf.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
* Dialogs of the background workers
*/
public final class JDialogs {

    private JDialogs() {
    }

    /**
    * @return a factory of modal dialogs showing the messages of the work, with a button to cancel it
    */
    public static SwingWorkers.ProgressDialogFactory newVerboseCancellableProgressDialogFactory(final String title) {
        return (owner, cancel) -> new LogDialog(owner, title, cancel);
    }

    private static final class LogDialog implements SwingWorkers.ProgressDialog {
        private final JDialog myDialog;
        private final JTextArea myLog = new JTextArea(15, 60);

        LogDialog(Window owner, String title, Runnable cancel) {
            myDialog = new JDialog(owner, title, JDialog.ModalityType.APPLICATION_MODAL);
            // The close box does nothing; the dialog stays until the code that shows it disposes
            // it.
            myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            myLog.setEditable(false);
            XJButton cancelButton = new XJButton("Abbrechen");
            cancelButton.addActionListener(e -> {
                // Disabling the button first stops a second click from cancelling again while the
                // work winds down.
                cancelButton.setEnabled(false);
                cancel.run();
            });
            JPanel buttons = new JPanel();
            buttons.add(cancelButton);
            myDialog.getContentPane().add(new JScrollPane(myLog), BorderLayout.CENTER);
            myDialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            // The minimum size is set before pack, so the window stays at least 400 by 250 pixels.
            myDialog.setMinimumSize(new Dimension(400, 250));
            myDialog.pack();
            myDialog.setLocationRelativeTo(owner);
        }

        @Override
        public JDialog getDialog() {
            return myDialog;
        }

        @Override
        public void log(String message) {
            // Work can report from its own thread, so the append is posted to the event thread;
            // moving the caret to the end keeps the newest line in view.
            SwingUtilities.invokeLater(() -> {
                myLog.append(message);
                myLog.append("\n");
                myLog.setCaretPosition(myLog.getDocument().getLength());
            });
        }
    }
}
