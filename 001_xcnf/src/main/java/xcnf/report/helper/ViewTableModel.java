/*
 * Adapts a view model to the report interfaces. Each row is a small Row object that holds only its
 * index and reads column lookups and values from the shared model on every call. The iterator asks
 * the model for its row count on every step. A linked model is a new detail view built for the
 * named link and filled for one master row.
 */
package xcnf.report.helper;

import java.util.Iterator;
import java.util.NoSuchElementException;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.LinkDesc;
import xcnf.cnfViewPackage.ViewCache;
import xcnf.cnfViewPackage.ViewModelGenerator;

/**
 * report view of a view model
 */
public class ViewTableModel implements IViewTableModel {

    private final IViewModel myModel;

    public ViewTableModel(IViewModel model) {
        myModel = model;
    }

    @Override
    public int getRowCount() {
        return myModel.getRowCount();
    }

    public IViewRowModel getRow(int rowIndex) {
        return new Row(rowIndex);
    }

    @Override
    public Iterator<IViewRowModel> iterator() {
        return new Iterator<IViewRowModel>() {
            private int next;

            @Override
            public boolean hasNext() {
                // The count is read again on each call, so iteration follows the model's current
                // size.
                return next < myModel.getRowCount();
            }

            @Override
            public IViewRowModel next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return new Row(next++);
            }
        };
    }

    private final class Row implements IViewRowModel {

        private final int myRow;

        Row(int row) {
            myRow = row;
        }

        @Override
        public Object getValueAt(String columnName) {
            int column = myModel.findColumn(columnName);
            // A negative index means the view has no such column; it is reported with the view
            // name instead of being passed on as -1.
            if (column < 0) {
                throw new IllegalArgumentException("Spalte " + columnName + " fehlt in " + myModel.getViewDesc().viewName);
            }
            return myModel.getValueAt(myRow, column);
        }

        @Override
        public int getRowIndex() {
            return myRow;
        }

        @Override
        public IViewTableModel getLinkedModel(String linkName) throws Exception {
            // The link is searched by name among the link descriptions that the context's view
            // cache makes for this view.
            LinkDesc ld = LinkDesc.getByName(myModel.getViewContext().getInstance(ViewCache.class)
                    .makeLinkDescs(myModel.getViewDesc().viewName, 0), linkName);
            if (ld == null) {
                throw new IllegalArgumentException("Die View " + myModel.getViewDesc().viewName + " hat keine Verkn\u00fcpfung " + linkName + ".");
            }
            // The detail model is built without data; it is bound to this row before refresh, so
            // refresh loads the rows for this master row.
            IViewModel detail = ViewModelGenerator.generator(myModel.getViewContext()).viewName(ld.detailView)
                    .masterModel(myModel, ld).noData().generateViewModel();
            detail.setMasterRow(myRow);
            detail.refresh(null);
            return new ViewTableModel(detail);
        }
    }
}
