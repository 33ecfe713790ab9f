package xcnf.cnfViewPackage;

import java.awt.Component;

import javax.swing.ListSelectionModel;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.rmi.IRmiView;
import xcnf.xfilterPackage.FilterModel;

/**
* Lets the user choose source rows of a view in a dialog (from this database; over RMI when a
* remote view is given)
*/
public class XSrcData {

    private final String myViewName;
    private final ViewContext myContext;
    private String myTitle;
    private IViewModel myModel;

    public XSrcData(String viewName, ViewContext context) {
        myViewName = viewName;
        myContext = context;
    }

    public void addToTitle(String text) {
        // Calls add up. The text is shown after the view title in the dialog.
        myTitle = (myTitle == null ? "" : myTitle) + text;
    }

    /**
    * @param rmi the remote view, null for this database
    * @param single only one row may be chosen
    * @param where where term, may be null
    * @return the chosen model rows, null if cancelled, empty if none was chosen
    */
    public int[] getSelected(IRmiView rmi, boolean single, String where, Component parent) {
        try {
            IViewPanel panel;
            if (rmi == null) {
                ViewPanelGenerator vpg = ViewPanelGenerator.generator(myContext).viewName(myViewName);
                // Locally the where term is added to the view's own where with andWhere.
                if (where != null) {
                    vpg.andWhere(where);
                }
                panel = vpg.generateViewPanel();
            } else {
                // Null means loading failed and the user has already been told.
                IViewModel model = getViewModel(rmi, myViewName, where, myContext);
                if (model == null) {
                    return null;
                }
                ViewPanelGenerator vpg = ViewPanelGenerator.generator(myContext);
                // The panel is built around the remote model instead of generating one.
                vpg.setViewModel(model, model.getViewDesc());
                panel = vpg.generateViewPanel();
            }
            panel.init();
            panel.getJTable().setSelectionMode(single ? ListSelectionModel.SINGLE_SELECTION
                    : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // No row is preselected, so confirming without a choice gives an empty array.
            panel.clearSelection();
            String title = panel.getViewDesc().viewTitle != null ? panel.getViewDesc().viewTitle : myViewName;
            if (!XViewDialog.showModal(null, parent, myTitle == null ? title : title + myTitle, panel, true)) {
                return null;
            }
            myModel = panel.getViewModel();
            // getSelectedRows gives view indices. They are turned into model indices, which differ
            // once the table is sorted or filtered.
            int[] rows = panel.getJTable().getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                rows[i] = panel.getJTable().convertRowIndexToModel(rows[i]);
            }
            return rows;
        } catch (Exception exc) {
            Global.err("Die Auswahl aus " + myViewName + " kann nicht geöffnet werden.", exc);
            return null;
        }
    }

    /**
    * @return the model of the last choice
    */
    public IViewModel getViewModel(IRmiView rmi) {
        // The model of the last confirmed getSelected, null before any.
        return myModel;
    }

    /**
    * @return the model of the view with the where term as a FilterModel, null on error (the user is told)
    */
    public static IViewModel getViewModel(IRmiView rmi, String viewName, String where, ViewContext context) {
        try {
            IViewModel model;
            if (rmi != null) {
                model = rmi.getViewModel(viewName, where);
            } else {
                ViewModelGenerator vmg = ViewModelGenerator.generator(context).viewName(viewName);
                if (where != null) {
                    vmg.andWhere(where);
                }
                model = vmg.generateViewModel();
            }
            // the callers pick rows with selectors
            if (model instanceof FilterModel) {
                return model;
            }
            // Any other model is wrapped, so callers always get a FilterModel.
            FilterModel filter = new FilterModel();
            filter.setModel(model);
            return filter;
        } catch (Exception exc) {
            Global.err("Die Daten von " + viewName + " können nicht geladen werden.", exc);
            return null;
        }
    }
}
