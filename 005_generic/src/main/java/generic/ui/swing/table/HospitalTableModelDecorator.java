package generic.ui.swing.table;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.table.TableModel;

/**
 * A {@link TableModelDecorator} which adds a generic hospital for handling
 * patients, i.e. failures of the decorated {@link TableModel} in
 * {@link #getValueAt(int, int)}.
 */
public abstract class HospitalTableModelDecorator<T extends TableModel> extends
		TableModelDecorator<T> {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -8262351904760394376L;

	/**
	 * Creates an empty {@code HospitalTableModelDecorator}.
	 */
    public HospitalTableModelDecorator() {
    }

    /**
     * Creates a {@code HospitalTableModelDecorator} wrapping the given
     * {@link TableModel}.
     * @param tableModel the table model to decorate
     */
    public HospitalTableModelDecorator(T tableModel) {
    	super(tableModel);
    }

    // Prevents serialization of this class.
	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

    /**
     * Handles exceptions based on calling method failure of the decorated
     * {@link TableModel} so that the failure can be suppressed or rethrown,
     * the value can be transformed or a replacemt for the value can be
     * provided.<br>
     * <br>
     * <font color="red">CAUTION: At the moment this method is only called
     * when {@code getValueAt(int, int)} fails. If it should also work
     * for other methods this has to be modified.</font>
     * @param rowIndex the row index of the failed request
     * @param columnIndex the column index of the failed request
     * @param runtimeException the exception thrown
	 * @return the value to return, may be {@code null}
     */
    public abstract Object processPatient(int rowIndex, int columnIndex,
    		RuntimeException runtimeException);

    /**
     * {@inheritDoc}
     * 
     * Calls this implementation to return the table cell value at
     * {@code rowIndex} and {@code columnIndex}.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
    	try {
    		// Only the read of the decorated model is guarded. Exceptions from processPatient
    		// itself reach the caller.
    		return super.getValueAt(rowIndex, columnIndex);
        }
        // Any runtime failure of the decorated model is handed to the hospital.
        catch (RuntimeException runtimeException) {
            // Whatever processPatient returns becomes the cell value, including null. To keep the
            // failure visible, processPatient has to throw.
            return processPatient(rowIndex, columnIndex, runtimeException);
        }
    }
}
