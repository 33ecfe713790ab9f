package xcnf.swing;

import javax.swing.JLabel;

/**
* Label of the command panels
*/
public class XJLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    /**
     * A plain JLabel with the text and no further settings.
     */
    public XJLabel(String text) {
        super(text);
    }
}
