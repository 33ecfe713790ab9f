package xcnf.io;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.apache.commons.collections.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import generic.io.DataFormatContext;
import generic.io.DataFormatException;
import generic.io.DataObject;
import generic.io.OutputDataFormat;
import generic.io.OutputDataFormatFactory;
import generic.io.SimpleDataObjectMetaData;
import generic.ui.importwizard.ImportWizardDialog;
import jwizardcomponent.Utilities;
import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.cnfViewPackage.ViewPanelActionFactory;

/**
* The import of a view whose IMPORT_ACTION names this class ("Set importable" of the admin tool):
* the import wizard with the importable columns of the view as target. Each record read is
* inserted as new row into the view's model, the rows are stored and committed at the end.
* The settings of the wizard are kept per view in the context (Settings) for the session.
*/
public class DefaultViewImportWizard implements ViewPanelActionFactory, OutputDataFormatFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultViewImportWizard.class);

    private IViewPanel myViewPanel;
    /** model column of each target attribute */
    private int[] myColumns;

    @Override
    public Action createButtonAction(IViewPanel viewPanel, String params) {
        // The panel is kept in the instance, so an instance serves the panel it last made an
        // action for.
        myViewPanel = viewPanel;
        return new AbstractAction("Importieren") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                showImportDialog();
            }
        };
    }

    /**
    * open the wizard on the importable columns of the view
    * @return ImportWizardDialog.FINISHED_OPTION or CANCEL_OPTION, -1 if the view can't import
    */
    public int showImportDialog() {
        IViewModel model = myViewPanel.getViewModel();
        // Without insert rights the wizard is not opened and no message is shown.
        if (!model.canInsert(true)) {
            return -1;
        }
        SimpleDataObjectMetaData target = new SimpleDataObjectMetaData();
        List<Integer> columns = new ArrayList<Integer>();
        for (int i = 0; i < model.getColumnCount(); i++) {
            AbstractColumnDesc cd = model.getColumnDesc(i);
            // Attribute i of the target is model column columns.get(i). write() depends on this
            // order when it maps record values.
            if (cd != null && cd.importable) {
                target.addAttributeMetaData(cd.columnName, cd.getColumnLabel(), cd.classObj, cd.notNull, null,
                        new ColumnTransformer(cd));
                columns.add(i);
            }
        }
        if (columns.isEmpty()) {
            Global.err("Die Ansicht " + model.getViewDesc().viewName + " hat keine importierbaren Spalten.");
            return -1;
        }
        // This replaces the columns of the previous run; write() reads them while the wizard runs.
        myColumns = columns.stream().mapToInt(Integer::intValue).toArray();
        // The same Properties object goes to the wizard each time, so its settings last through
        // the session for this view.
        Properties props = myViewPanel.getViewContext().getInstance(Settings.class).get(model.getViewDesc().viewName);
        // Modal: setVisible blocks until the wizard is closed, and the status is read after that.
        ImportWizardDialog dialog = new ImportWizardDialog(SwingUtilities.getWindowAncestor(myViewPanel.getComp()), true, props);
        dialog.setTargetMetaData(target);
        dialog.setOutputDataFormatFactory(this);
        // the page "Mehrfach-Import" after the field assignment: more rows from each record
        dialog.setMultiFieldAssignmentEnabled(true);
        Utilities.centerComponentOnScreen(dialog);
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.getStatus();
    }

    /**
    * the settings of the import wizard of each view, a service of the view context
    */
    public static class Settings {
        private final Map<String, Properties> myProperties = new HashMap<String, Properties>();

        /** @return the settings of the view's wizard, made on first use */
        public synchronized Properties get(String viewName) {
            // One Properties per view name, created on the first call and the same object
            // afterwards.
            return myProperties.computeIfAbsent(viewName, k -> new Properties());
        }
    }

    @Override
    public OutputDataFormat makeOutputDataFormat() {
        return new ViewOutputDataFormat();
    }

    @Override
    public void initOutputDataFormat(OutputDataFormat format) throws Exception {
        // ViewOutputDataFormat does not use the context, so null is passed.
        format.init(null);
    }

    @Override
    public void destroyOutputDataFormat(OutputDataFormat format) throws Exception {
        format.destroy();
    }

    /**
    * the value of a source field in the class of the view column (its conversion refuses a value
    * that does not fit, the wizard flags the line)
    */
    private static final class ColumnTransformer implements Transformer, Serializable {
        private static final long serialVersionUID = 1L;

        private final AbstractColumnDesc myCd;

        ColumnTransformer(AbstractColumnDesc cd) {
            myCd = cd;
        }

        @Override
        public Object transform(Object input) {
            // Blank text becomes null, and other text is trimmed before conversion: "  42 "
            // becomes "42".
            if (input instanceof String && ((String) input).trim().isEmpty()) {
                return null;
            }
            return myCd.transform(input instanceof String ? ((String) input).trim() : input);
        }
    }

    /**
    * writes the records as new rows of the view's model (on the event thread, the wizard reads in
    * a worker); commit stores them, rollback drops them
    */
    private final class ViewOutputDataFormat implements OutputDataFormat {
        private final List<Integer> myRows = new ArrayList<Integer>();

        @Override
        public void init(DataFormatContext ctx) {
            myRows.clear();
        }

        @Override
        public void destroy() {
            myRows.clear();
        }

        @Override
        public void write(DataObject dob) throws DataFormatException {
            // Values are read in the worker thread. A failure marks just this record through
            // DataFormatException.
            Object[] values = new Object[myColumns.length];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = dob.getObject(i);
                }
            } catch (RuntimeException exc) {
                throw new DataFormatException(dob, exc.getMessage(), exc);
            }
            onEdt(() -> {
                IViewModel model = myViewPanel.getViewModel();
                // If a value is rejected, the inserted row is deleted again so no half-filled row
                // stays. The exception reaches the wizard through onEdt.
                int row = model.insertRow();
                try {
                    for (int i = 0; i < values.length; i++) {
                        model.setValue(values[i], row, myColumns[i]);
                    }
                } catch (RuntimeException exc) {
                    model.deleteRow(row);
                    throw exc;
                }
                // A row is recorded only after all its values are set, so rollback deletes only
                // complete rows.
                myRows.add(row);
            }, dob);
        }

        @Override
        public void commit() throws DataFormatException {
            onEdt(() -> {
                try {
                    // A failed save is shown to the user and not passed to the wizard. The rows
                    // stay in the model, and myRows keeps them.
                    myViewPanel.getViewModel().save(true);
                    LOGGER.info("{} rows imported into {}", myRows.size(), myViewPanel.getViewDesc().viewName);
                    myRows.clear();
                } catch (Exception exc) {
                    // the rows stay in the view unsaved, the user may correct and store them
                    Global.err("Die importierten Zeilen konnten nicht gespeichert werden.", exc);
                }
            }, null);
        }

        @Override
        public void rollback() throws DataFormatException {
            onEdt(() -> {
                // Rows go in reverse insertion order, so deleting a later row cannot shift an
                // earlier one still to be deleted, in case deleting moves higher indexes.
                for (int i = myRows.size() - 1; i >= 0; i--) {
                    myViewPanel.getViewModel().deleteRow(myRows.get(i));
                }
                myRows.clear();
            }, null);
        }

        private void onEdt(Runnable r, DataObject dob) throws DataFormatException {
            try {
                // invokeAndWait throws an Error when called on the event thread, so the work runs
                // directly there.
                if (SwingUtilities.isEventDispatchThread()) {
                    r.run();
                } else {
                    SwingUtilities.invokeAndWait(r);
                }
            } catch (InvocationTargetException exc) {
                // The cause is unwrapped so the wizard shows the model's own message.
                throw new DataFormatException(dob, exc.getCause().getMessage(), exc.getCause());
            } catch (InterruptedException exc) {
                // The interrupt flag is set again for the caller.
                Thread.currentThread().interrupt();
                throw new DataFormatException(dob, "unterbrochen", exc);
            } catch (RuntimeException exc) {
                throw new DataFormatException(dob, exc.getMessage(), exc);
            }
        }
    }
}
