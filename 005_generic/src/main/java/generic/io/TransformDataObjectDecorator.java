package generic.io;

import java.util.Iterator;

import org.apache.commons.collections.Transformer;

/**
 * <code>TransformDataObjectDecorator</code> is a {@link DataObjectDecorator}
 * that redirects data access to an underlying {@link DataObject}
 * using a {@link Transformer} for each requested attribute to transform the
 * raw data into a transformed value, which is then returned to the caller.
 *
 * @see DataObjectDecorator
 * @see DataObject
 * @see DataObjectMetaData
 * @see Transformer
 */
public class TransformDataObjectDecorator extends DataObjectDecorator {

	private static final long serialVersionUID = -4412310926475135007L;
	
	/**
	 * The ordered transformer array
	 */
	protected Transformer[] transformers;
	
	/**
	 * Creates new instance of <code>TransformDataObjectDecorator</code>.
	 */
	public TransformDataObjectDecorator() {
		super();
	}
	
	/**
	 * Creates new instance of <code>TransformDataObjectDecorator</code> that is
	 * bound to the specified {@link DataObject} using the specified
	 * {@link Transformer}s for each specific attribute.
	 *
	 * @param dob         the {@link DataObject} to decorate
	 * @param transformers the transform
	 * 
	 * @throws IllegalArgumentException if the given data object is null
	 */
	public TransformDataObjectDecorator(DataObject dob, Transformer[] transformers) {
		super(dob);
		// The array is cloned, so later changes to the caller's array do not affect this
		// decorator, though the Transformer objects are shared. A null array throws
		// NullPointerException here.
		this.transformers = transformers.clone();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#reset(generic.io.DataObject)
	 */
	public void reset(DataObject dob) {
		setDataObject(dob);
	}
	
    /**
     * Returns the data {@link Transformer} for the requested attribute 
     * index.
     * 
     * @param attributeIndex the attribute index
     * @return the data {@link Transformer}
     */
	protected Transformer getTransformer(int attributeIndex) {
		// There must be one transformer for each attribute index; a shorter array throws
		// ArrayIndexOutOfBoundsException, and a null element throws NullPointerException in
		// getObject.
		return transformers[attributeIndex];
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#getObject(int)
	 */
	public Object getObject(int attributeIndex) {
		Object input = super.getObject(attributeIndex);
		// Every read passes the raw value through the transformer for that index, null included.
		return getTransformer(attributeIndex).transform(input);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#getObject(java.lang.String)
	 */
	public Object getObject(String attributeName) {
		// The name is resolved by findObject, and the result then goes through the same
		// transforming read as an index lookup.
		int attributeIndex = findObject(attributeName);
		return getObject(attributeIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#iterator()
	 */
	public Iterator<Object> iterator() {
		throw new UnsupportedOperationException("This operation is not implemented yet.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#getMetaData()
	 */
	public DataObjectMetaData getMetaData() {
		throw new UnsupportedOperationException("This operation is not implemented yet.");
	}
	
}
