/*
 * Fills a combo box with the values of one column across all rows of a named view. Callers set the
 * view name and the column (parseParams) before init, which generates the view model, looks the
 * column up and replaces the combo's items. getJComponent hands out the same combo every time.
 */
package xcnf.dacPackage;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;

/**
* Combo box bound to a view: offers the values of one column of the view's rows
*/
public class DacComboBox {

    private final ViewContext myContext;
    private final JComboBox<String> myCombo = new JComboBox<String>();
    private String myViewName;
    private String myColumnName;

    public DacComboBox(ViewContext context) {
        myContext = context;
    }

    public void setViewName(String viewName) {
        myViewName = viewName;
    }

    /**
    * @param params the column whose values are offered
    */
    public void parseParams(String params) {
        // A null params string throws NullPointerException here.
        myColumnName = params.trim();
    }

    /**
    * load the values
    */
    public void init() throws Exception {
        IViewModel model = ViewModelGenerator.generator(myContext).viewName(myViewName).generateViewModel();
        int column = model.findColumn(myColumnName);
        if (column == -1) {
            throw new IllegalArgumentException("Spalte " + myColumnName + " fehlt in " + myViewName);
        }
        // Clearing first lets init run again to reload: the items are replaced, not appended.
        myCombo.removeAllItems();
        for (int row = 0; row < model.getRowCount(); row++) {
            Object v = model.getValueAt(row, column);
            myCombo.addItem(v == null ? null : v.toString());
        }
    }

    public JComponent getJComponent() {
        return myCombo;
    }
}
