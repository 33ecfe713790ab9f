package xcnf.cnfViewPackage;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;

/**
* A table that edits cells of a view model: the data table and the fields of the masks.
* Editors that write more than their own cell (LOV) find the model row through it.
*/
public interface ModelRowTable {

    IViewPanel getViewPanel();

    /**
     * After sorting, view and model rows differ. Implementations convert.
     */
    int getModelRow(int viewRow);

    int getModelColumn(int viewColumn);
}
