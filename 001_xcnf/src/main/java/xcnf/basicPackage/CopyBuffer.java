package xcnf.basicPackage;

import java.io.Serializable;

import javax.swing.table.TableModel;

/**
* Rows copied from a view, tagged with the copy description of the view
*/
public class CopyBuffer implements Serializable {
    /**
     * Serialising the buffer also serialises the model, so it needs a serializable TableModel such
     * as TableModelWrapper.
     */
    private static final long serialVersionUID = 1L;

    private String myTag;
    private TableModel myModel;

    public String getTag() {
        return myTag;
    }

    public void setTag(String tag) {
        myTag = tag;
    }

    public TableModel getModel() {
        return myModel;
    }

    public void setModel(TableModel model) {
        myModel = model;
    }
}
