package xcnf.cnfViewPackage;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewDesc;

/**
* Inserts copies of rows of a view: every column but the keys, which the new row gets as for an
* insert
*/
public class CopyParams {

    private final IViewModel myModel;
    private final boolean[] myCopied;

    public CopyParams(IViewPanel panel, ViewDesc viewDesc, IViewModel model) {
        myModel = model;
        myCopied = new boolean[model.getColumnCount()];
        for (int k = 0; k < myCopied.length; k++) {
            myCopied[k] = true;
        }
        // Key columns are not copied, so the new row keeps the keys insertRow gave it.
        int[] keys = model.getKeyIndizes();
        if (keys != null) {
            for (int key : keys) {
                // Key indices outside the column range are ignored.
                if (key >= 0 && key < myCopied.length) {
                    myCopied[key] = false;
                }
            }
        }
    }

    /**
    * @return the new row, -1 if no row may be inserted
    */
    public int insertCopy(int srcRow) {
        if (srcRow < 0 || !myModel.canInsert(true)) {
            return -1;
        }
        int row = myModel.insertRow();
        if (row < 0) {
            return -1;
        }
        for (int k = 0; k < myCopied.length; k++) {
            // Only cells editable in the new row are written. Others keep what the insert set.
            if (myCopied[k] && myModel.isCellEditable(row, k)) {
                myModel.setValueAt(myModel.getValueAt(srcRow, k), row, k);
            }
        }
        return row;
    }
}
