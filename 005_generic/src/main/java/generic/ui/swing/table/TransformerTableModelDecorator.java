package generic.ui.swing.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;

/**
 * A {@link TableModelDecorator} which adds a {@link Transformer} for each
 * {@link #getValueAt(int, int)} request of a decorated column.
 */
public class TransformerTableModelDecorator<T extends TableModel> extends
		TableModelDecorator<T> {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -7867749701325450129L;

	/**
     * The default {@link Transformer} to return what it receives.
     */
    protected Transformer nopTransformer = TransformerUtils.nopTransformer();

    /**
     * The {@link Transformer} for each column.
     */
    protected List<Transformer> transformers = new ArrayList<Transformer>();
    
    /**
     * Creates an empty {@code TransformerTableModelDecorator}.
     */
    public TransformerTableModelDecorator() {
    }

    /**
     * Creates a {@code TransformerTableModelDecorator} wrapping the given
     * {@link TableModel}.
     * 
     * @param tableModel the table model to decorate
     */
    public TransformerTableModelDecorator(T tableModel)
    {
        super(tableModel);
    }
    
    /**
     * Sets the nop transformer that returns what it receives to
     * {@code nopTransformer}.
     * @param nopTransformer the {@link Transformer} to use
     */
    public final void setNopTransformer(Transformer nopTransformer) {
    	this.nopTransformer = nopTransformer;
    }

    /**
     * Returns the nop transformer that returns what it receives.
     * @return the {@link Transformer} to use
     */
    public final Transformer getNopTransformer() {
    	return nopTransformer;
    }

    /**
     * Sets the {@link Transformer}s for this model. The first {@link Transformer}
     * in the array is applied to the first column of the table etc. A
     * {@code null} element in the array will result in {@code nopTransformer}
     * for a subsequent call to {@link #getTransformer(int)}.
     * @param transformers the {@link Transformer}s to use
     * @see #getTransformer(int)
     */
    public final void setTransformers(Transformer[] transformers) {
        this.transformers.clear();
        for (int i = 0; i < transformers.length; ++i) {
            // The list is cleared first, so a second call replaces the earlier transformers
            // instead of shifting them right.
            this.transformers.add(i, transformers[i]);
        }
        fireTableStructureChanged();
    }

    /**
     * Sets the {@link Transformer}s for the {@code columnIndex}th column.
     * @param columnIndex the columns index
     * @param transformer the {@link Transformer} to use
     * @see #getTransformer(int)
     */
    public final void setTransformer(int columnIndex, Transformer transformer) {
    	// A null transformer here means the nop transformer is used for that column.
    	boolean replacement = columnIndex < transformers.size();
    	if (replacement) {
        	transformers.set(columnIndex, transformer);
    	} else {
    		int oldSize = transformers.size();
    		// Gaps are padded with nulls up to columnIndex. For example, with size 2 and index 5,
    		// three nulls fill indices 2 to 4, and then the transformer lands at index 5.
    		for (int i = columnIndex; i > oldSize; --i) {
    			transformers.add(null);
    		}
    		transformers.add(transformer);
    	}
        fireTableStructureChanged();
    }

    /**
     * Returns the {@link Transformer} for the {@code columnIndex}th column.
     * @param columnIndex the columns index
     * @return the {@link Transformer} for the given column index, or the
     * nop transformer if none is set
     * @see #setTransformer(int, Transformer)
     */
    public final Transformer getTransformer(int columnIndex) {
    	Transformer transformer = null;
        // Columns with no transformer or with a null entry fall back to nopTransformer. If
        // nopTransformer was itself set to null, the caller gets null.
        if (columnIndex < transformers.size()) {
            transformer = transformers.get(columnIndex);
        }
        if (transformer == null) {
        	transformer = nopTransformer;
        }
        return transformer;
    }

    /**
     * {@inheritDoc}
     * 
     * Calls this implementation to return the table cell value at
     * {@code rowIndex} and {@code columnIndex} and to transform it.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
    	Object value = super.getValueAt(rowIndex, columnIndex);
    	// The transformer is chosen by the index in this model, so it applies to whatever column
    	// the decorated model reports there.
    	Transformer transformer = getTransformer(columnIndex);
    	return transformer.transform(value);
    }
}
