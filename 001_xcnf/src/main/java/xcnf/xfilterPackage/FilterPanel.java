/*
 * Builds a row of quick filters for a view whose model is a FilterModel, with one filter per line
 * of the view's selection-panel parameters. init registers a selector in the model for each valid
 * line and adds a label and an input component. Pressing Enter in a field or picking a choice
 * calls apply, which passes that filter's current input to its selector. saveStatus and
 * clearStatus work on the same filter list. init must run first, because it sets the model the
 * other methods use.
 */
package xcnf.xfilterPackage;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.swing.XJButton;

/**
* Selection panel (SEL_PANEL_TYPE) of a view with a FilterModel: one quick filter per line of
* SEL_PANEL_PARAMS, {@code <columnName> <type>} with type 1 text, 2 yes/no, 3 key list, 12 number
* (text after // is a comment).
*/
public class FilterPanel extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    private final List<QuickFilter> myFilters = new ArrayList<QuickFilter>();
    /**
     * Stays null when the view's model is not a FilterModel; clearStatus then does nothing.
     */
    private transient FilterModel myModel;

    @Override
    public void init() {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        if (!(myViewPanel.getViewModel() instanceof FilterModel)) {
            Global.err("Die Auswahl von " + myViewPanel.getViewDesc().viewName + " braucht MODEL_TYPE " + FilterModel.class.getName());
            return;
        }
        myModel = (FilterModel) myViewPanel.getViewModel();
        String params = myViewPanel.getViewDesc().selPanelParams;
        // A null parameter text becomes one empty line, which is skipped; "\R" splits on any line
        // break, LF or CRLF.
        for (String line : (params == null ? "" : params).split("\\R")) {
            int comment = line.indexOf("//");
            // Text from "//" on is dropped before splitting, so "NAME 1 // Name" gives ["NAME",
            // "1"]; tokens after the type are ignored.
            String[] parts = (comment == -1 ? line : line.substring(0, comment)).trim().split("\\s+");
            if (parts.length < 2) {
                continue;
            }
            int column = myModel.findColumn(parts[0]);
            if (column == -1) {
                Global.err("Die Auswahl-Spalte " + parts[0] + " fehlt in " + myViewPanel.getViewDesc().viewName);
                continue;
            }
            int type;
            try {
                type = Integer.parseInt(parts[1]);
            } catch (NumberFormatException exc) {
                Global.err("Ungültiger Auswahl-Typ " + parts[1] + " für " + parts[0], exc);
                continue;
            }
            QuickFilter f = new QuickFilter(type);
            f.selector = myModel.addSelector(column, type, null);
            myFilters.add(f);
            AbstractColumnDesc cd = myModel.getColumnDesc(column);
            // Uses the column's label when the model describes one, otherwise the name from the
            // parameters.
            add(new JLabel(cd != null && cd.columnLabel != null ? cd.columnLabel : parts[0]));
            add(f.myComp);
        }
        if (!myFilters.isEmpty()) {
            XJButton clear = new XJButton("Alle");
            clear.addActionListener(e -> clearStatus(myFilters));
            add(clear);
        }
    }

    /**
    * @return the filters that select something now, null if none does
    */
    public List<AbstractFilter> saveStatus() {
        List<AbstractFilter> active = new ArrayList<AbstractFilter>();
        for (QuickFilter f : myFilters) {
            if (f.getValue() != null) {
                active.add(f);
            }
        }
        // Callers get null, not an empty list, when no filter has input.
        return active.isEmpty() ? null : active;
    }

    /**
    * clear the filters and show all rows they hid
    */
    public void clearStatus(List<? extends AbstractFilter> filters) {
        if (filters == null || myModel == null) {
            return;
        }
        for (AbstractFilter f : filters) {
            f.clear();
            // Every selector is reset first, and the model is evaluated once after the loop rather
            // than once per filter.
            myModel.enableSelector(f.selector, null);
        }
        myModel.evaluate(-1, -1);
    }

    private void apply(QuickFilter f) {
        myViewPanel.clearSelection();
        myModel.enableSelectorEvaluate(f.selector, f.getValue(), -1);
    }

    /**
    * A text field, or for yes/no a choice
    */
    private final class QuickFilter extends AbstractFilter {
        private final int myType;
        private final JComponent myComp;

        QuickFilter(int type) {
            myType = type;
            // Type 2 gets a choice whose empty first entry means "no filter"; any other type
            // number, unknown ones included, gets a text field.
            if (type == 2) {
                JComboBox<String> box = new JComboBox<String>(new String[] { "", "ja", "nein" });
                box.addActionListener(e -> apply(this));
                myComp = box;
            } else {
                JTextField field = new JTextField(8);
                field.addActionListener(e -> apply(this));
                myComp = field;
            }
        }

        @Override
        public Object getValue() {
            if (myType == 2) {
                int i = ((JComboBox<?>) myComp).getSelectedIndex();
                // Index 0 (the empty entry) or -1 gives null; "ja" at 1 gives TRUE and "nein" at 2
                // gives FALSE.
                return i <= 0 ? null : Boolean.valueOf(i == 1);
            }
            String text = ((JTextField) myComp).getText().trim();
            if (text.isEmpty()) {
                return null;
            }
            // A decimal comma is accepted, so "3,5" becomes 3.5; text that still fails to parse is
            // returned as a String.
            if (myType == 12) {
                try {
                    return Double.valueOf(text.replace(',', '.'));
                } catch (NumberFormatException exc) {
                    return text;
                }
            }
            return text;
        }

        @Override
        public void clear() {
            // Index 0 is the empty entry, so getValue returns null afterwards and saveStatus skips
            // this filter.
            if (myType == 2) {
                ((JComboBox<?>) myComp).setSelectedIndex(0);
            } else {
                ((JTextField) myComp).setText("");
            }
        }
    }
}
