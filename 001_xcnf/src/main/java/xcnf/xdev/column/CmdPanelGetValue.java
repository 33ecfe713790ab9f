/*
 * Shows OK and cancel buttons that both just hide the nearest enclosing ViewFrame or JDialog.
 * closeFrame finds that window by walking up the container chain, and doubleClick presses OK, so
 * init must have run before doubleClick is called.
 */
package xcnf.xdev.column;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.Global;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.swing.XJButton;

/**
* Command Panel with OK and cancel buttons that close the enclosing frame or dialog
*/
public final class CmdPanelGetValue extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    private XJButton okButton;

    /**
    * initialize Panel
    */
    public void init() {
        setLayout(new BorderLayout());
        JPanel buttonPanel = new JPanel();

        okButton = new XJButton();
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        });

        XJButton cancelButton = new XJButton();
        cancelButton.setText("Abbrechen");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        });

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.CENTER);
    }

    private void doCancel() {
        closeFrame();
    }

    private void doOK() {
        closeFrame();
    }

    /**
     * Walks up the parents and hides the first ViewFrame or JDialog it finds, without disposing of
     * it; if there is neither, it reports an error.
     */
    private void closeFrame() {
        Container parent = getParent();
        while (parent != null) {
            if (parent instanceof ViewFrame) {
                ViewFrame f = (ViewFrame)parent;
                f.setVisible(false);
                return;
            } else if (parent instanceof JDialog) {
                JDialog dialog = (JDialog)parent;
                dialog.setVisible(false);
                return;
            }
            parent = parent.getParent();
        }
        Global.err("can't find ViewFrame");
    }

    public void doubleClick() {
        // doClick runs the OK button's listener, so a double-click closes the window exactly as
        // pressing OK does.
        okButton.doClick();
    }
}
