/*
 * Records, at each mouse press, whether Ctrl was held and whether the press was part of a
 * multi-click, so code that reacts to the button afterwards can read both through the two getters.
 */
package xcnf.utilsPackage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
* Button that tells whether Ctrl was held and whether it was a double click
*/
public class CtrlButton extends JButton {
    private static final long serialVersionUID = 1L;

    private boolean myControlDown;
    private boolean myDoubleClick;

    public CtrlButton() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                myControlDown = e.isControlDown();
                // The click count is 2 or more from the second press of a quick series on, so a
                // triple click also counts as double; both flags keep their values until the next
                // press.
                myDoubleClick = e.getClickCount() > 1;
            }
        });
    }

    public boolean isControlDown() {
        return myControlDown;
    }

    public boolean isDoubleClick() {
        return myDoubleClick;
    }
}
