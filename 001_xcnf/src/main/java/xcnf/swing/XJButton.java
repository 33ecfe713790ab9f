/*
 * A JButton with a narrow margin: 2 pixels top and bottom, 6 pixels left and right.
 */
package xcnf.swing;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

/**
* Button of the command panels
*/
public class XJButton extends JButton {
    private static final long serialVersionUID = 1L;

    private static final Insets MARGIN = new Insets(2, 6, 2, 6);

    public XJButton() {
        setMargin(MARGIN);
    }

    public XJButton(String text) {
        super(text);
        setMargin(MARGIN);
    }

    public XJButton(Action action) {
        super(action);
        setMargin(MARGIN);
    }

    /**
    * show no tooltip, not even the one of the action
    */
    public void setEmptyToolTipText() {
        setToolTipText(null);
    }

    @Override
    protected void configurePropertiesFromAction(Action a) {
        // The margin is set again after the action's properties are taken over, so buttons that
        // get an action keep the same margin.
        super.configurePropertiesFromAction(a);
        setMargin(MARGIN);
    }
}
