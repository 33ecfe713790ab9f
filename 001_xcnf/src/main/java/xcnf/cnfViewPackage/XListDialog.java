/*
 * Shows a list of strings in a modal dialog and returns the item taken by OK, Enter or a double
 * click. openDialog blocks in setVisible until doOK or Abbrechen hides the dialog, then disposes
 * it and returns the stored result.
 */
package xcnf.cnfViewPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import xcnf.swing.XJButton;

/**
* Modal dialog to pick one item of a list
*/
public class XListDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final JList<String> myList;
    /**
     * Stays null unless doOK found a selection, so Abbrechen or closing the window yields null.
     */
    private Object myResult;

    private XListDialog(Frame owner, String title, String[] items) {
        super(owner, title, true);
        myList = new JList<String>(items);
        myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        myList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    doOK();
                }
            }
        });
        XJButton ok = new XJButton("OK");
        ok.addActionListener(e -> doOK());
        XJButton cancel = new XJButton("Abbrechen");
        cancel.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(myList), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter acts as OK.
        getRootPane().setDefaultButton(ok);
    }

    private void doOK() {
        myResult = myList.getSelectedValue();
        // With nothing selected the dialog stays open.
        if (myResult != null) {
            setVisible(false);
        }
    }

    /**
    * @return the chosen item, null if cancelled
    */
    public static Object openDialog(Frame owner, String title, String[] items, int width, int height, Component locator) {
        XListDialog d = new XListDialog(owner, title, items);
        d.setSize(new Dimension(width, height));
        d.setLocationRelativeTo(locator);
        // Returns only once the modal dialog has been hidden.
        d.setVisible(true);
        d.dispose();
        return d.myResult;
    }
}
