package xcnf.xml.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

import org.springframework.core.io.Resource;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.xml.XMLElementHandler;

/**
 * Base of the row importers: keeps the columns of the current view and turns each row into a map
 * from column name to typed value. Subclasses that write rows into the view itself use fillRow.
 */
public abstract class AbstractRowImporter implements RowImporter {

    private final ViewContext viewContext;
    private String viewName;
    private final List<String> columns = new ArrayList<>();
    private final Set<String> columnNames = new LinkedHashSet<>();

    /**
     * Model of the current view with all its rows, made on the first fillRow, and the model row
     * of each key already present.
     */
    private IViewModel model;
    private int[] keyIndizes;
    private Map<String, Integer> rowsByKey;

    protected AbstractRowImporter(ViewContext ctx) {
        this.viewContext = ctx;
    }

    @Override
    public void startNewView(String viewName, JAXBElement<ViewMetadataType> viewMetadata, Resource importData) throws IOException {
        this.viewName = viewName;
        model = null;
        columns.clear();
        for (final ViewMetadataType.Column column : viewMetadata.getValue().getColumn()) {
            columns.add(column.getName());
        }
        columnNames.clear();
        columnNames.addAll(columns);
    }

    protected ViewContext getViewContext() {
        return viewContext;
    }

    /**
     * The name of the current view.
     */
    protected String getViewName() {
        return viewName;
    }

    /**
     * The columns of the current view, in the order of the file.
     */
    protected Set<String> getColumnNames() {
        return columnNames;
    }

    /**
     * A new mutable map from column name to value; dates come back as Timestamp, the other values
     * in the type they were exported with.
     */
    protected Map<String, Object> buildDataMap(JAXBElement<DataType> row) {
        final List<Object> values = row.getValue().getValue();
        final Map<String, Object> dataMap = new LinkedHashMap<>();
        for (int i = 0; i < columns.size() && i < values.size(); i++) {
            Object value = values.get(i);
            if (value instanceof XMLGregorianCalendar) {
                value = new Timestamp(((XMLGregorianCalendar) value).toGregorianCalendar().getTimeInMillis());
            }
            dataMap.put(columns.get(i), value);
        }
        return dataMap;
    }

    /**
     * Generates the model of the current view with its rows; an unknown view is refused.
     */
    void openViewModel() throws ViewDataImport.ImportException {
        try {
            model = ViewModelGenerator.generator(viewContext).viewName(viewName).generateViewModel();
        } catch (Exception exc) {
            throw new ViewDataImport.ImportException("Die View " + viewName + " ist unbekannt.", exc);
        }
        if (model == null) {
            throw new ViewDataImport.ImportException("Die View " + viewName + " ist unbekannt.", null);
        }
        keyIndizes = model.getKeyIndizes();
        rowsByKey = new HashMap<>();
        if (keyIndizes != null && keyIndizes.length > 0) {
            for (int row = 0; row < model.getRowCount(); row++) {
                rowsByKey.put(keyOf(row), row);
            }
        }
    }

    /**
     * The model of the current view, null before openViewModel or after finishView.
     */
    IViewModel getViewModel() {
        return model;
    }

    /**
     * Writes the values into the row of the view with the same key, or into a new row. A row whose
     * key values are all empty is always new and keeps the key the view made for it. Columns the
     * view lacks are skipped.
     */
    protected void fillRow(Map<String, Object> dataMap) throws XMLElementHandler.XMLHandlingException {
        if (model == null) {
            try {
                openViewModel();
            } catch (ViewDataImport.ImportException exc) {
                throw new XMLElementHandler.XMLHandlingException(exc);
            }
        }
        final Map<Integer, Object> values = new HashMap<>();
        for (final Map.Entry<String, Object> entry : dataMap.entrySet()) {
            final int column = model.findColumn(entry.getKey());
            if (column >= 0) {
                values.put(column, entry.getValue());
            }
        }
        Integer row = null;
        String key = null;
        if (keyIndizes != null && keyIndizes.length > 0) {
            key = keyOf(values);
            if (key != null) {
                row = rowsByKey.get(key);
            } else {
                for (final int column : keyIndizes) {
                    values.remove(column);
                }
            }
        }
        if (row == null) {
            row = model.insertRow();
            if (key != null) {
                rowsByKey.put(key, row);
            }
        }
        for (final Map.Entry<Integer, Object> entry : values.entrySet()) {
            model.setValueAt(entry.getValue(), row, entry.getKey());
        }
    }

    /**
     * Stores the rows written by fillRow; called at the end of each view file.
     */
    void finishView() throws IOException {
        if (model != null) {
            try {
                model.save(false);
            } catch (Exception exc) {
                throw new ViewDataImport.ImportException(exc);
            }
            model = null;
        }
    }

    private String keyOf(int row) {
        final Map<Integer, Object> values = new HashMap<>();
        for (final int column : keyIndizes) {
            values.put(column, model.getValueAt(row, column));
        }
        return keyOf(values);
    }

    /**
     * The key values as text, numbers and dates compared by value whatever their class; null when
     * they are all empty.
     */
    private String keyOf(Map<Integer, Object> values) {
        final StringBuilder key = new StringBuilder();
        boolean empty = true;
        for (final int column : keyIndizes) {
            final Object value = values.get(column);
            empty &= value == null || "".equals(value);
            if (value instanceof Number) {
                key.append(new BigDecimal(value.toString()).stripTrailingZeros().toPlainString());
            } else if (value instanceof Date) {
                key.append(((Date) value).getTime());
            } else {
                key.append(value);
            }
            key.append('\u0000');
        }
        return empty ? null : key.toString();
    }
}
