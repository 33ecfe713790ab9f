package generic.io;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.functors.NOPTransformer;

/**
 * <code>TransposeMetaDataDataObjectDecorator</code> is a {@link DataObjectDecorator}
 * that replaces an existing {@link DataObjectMetaData} with new meta data,
 * reorganizing the data of the underlying {@link DataObject} to restrict the
 * data's availability and visibility.
 *
 * @see DataObject
 * @see DataObjectMetaData
 */
public class TransposeMetaDataDataObjectDecorator extends DataObjectDecorator {

	private static final long serialVersionUID = 1618804081590756586L;

	/**
	 * The new meta data information
	 */
	protected transient DataObjectMetaData metaData;

	/**
	 * The index map, used internally to find the attribute index from its name 
	 */
	protected transient Map<String, Integer> index;
	
	/**
	 * Creates new instance of <code>TransposeMetaDataDataObjectDecorator</code>.
	 */
	protected TransposeMetaDataDataObjectDecorator() { }
	
	/**
	 * Creates new instance of
	 * <code>TransposeMetaDataDataObjectDecorator</code> that replaces
	 * the specified {@link DataObject} derived meta data information
	 * with that of the specified meta data.
	 *
	 * @param dob         the {@link DataObject} to decorate
	 * @param metaData    the new meta data
	 * 
	 * @throws IllegalArgumentException if the given data object or meta data
	 *     is null
	 */
	public TransposeMetaDataDataObjectDecorator(DataObject dob, DataObjectMetaData metaData) {
		super(dob);
		// The data object is checked by the super constructor before this check.
		if (metaData == null) {
			throw new IllegalArgumentException("Meta data must not be null.");
		}
		// The meta data is stored without a copy, and it is transient, so it is null after
		// deserialization.
		this.metaData = metaData;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#reset(generic.io.DataObject)
	 */
	public void reset(DataObject dob)
	{
		setDataObject(dob);
	}
	
	/**
	 * Initialization hook; does nothing.
	 */
	void init()
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#getObject(int)
	 */
	public Object getObject(int attributeIndex) {
		// The given index goes to the wrapped object unchanged; only the transformer comes from
		// the new meta data at that index.
		Object obj = dob.getObject(attributeIndex);
		return getTransformer(attributeIndex).transform(obj);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#getObject(java.lang.String)
	 */
	public Object getObject(String attributeName) {
		// An unknown name resolves to -1, which is then passed to getObject.
		return getObject(getIndex(attributeName));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#size()
	 */
	public int size() {
		// Size comes from the new meta data, not from the wrapped object.
		return metaData.getAttributeCount();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#iterator()
	 */
	public Iterator<Object> iterator() {
		return new Iterator<Object>() {

			int i;

			public void remove() {
				throw new UnsupportedOperationException();
			}

			public boolean hasNext() {
				return i < size();
			}

			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}

				return getObject(i++);
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#getMetaData()
	 */
	public DataObjectMetaData getMetaData() {
		return metaData;
	}
	
	protected Transformer getTransformer(int attributeIndex) {
		Transformer transformer = metaData.getTransformer(attributeIndex);
		// A missing transformer is replaced by NOPTransformer, which returns the input unchanged,
		// so getObject never gets a null transformer.
		return transformer == null ? NOPTransformer.INSTANCE : transformer;
	}

	protected int getIndex(String attributeName) {
		int loc = -1;

		if (index == null) {
			// The name index is built once, on first lookup, and is not rebuilt if the meta data
			// changes. Its capacity is 4n + 1, for example 13 for 3 attributes.
			index = new HashMap<String, Integer>((metaData.getAttributeCount() << 2) + 1, 0.75f);

			// The loop runs from the last index to the first, so when names are duplicated the
			// lowest index is stored last and wins.
			for (int i = metaData.getAttributeCount(); i-- > 0; ) {
				index.put(metaData.getAttributeName(i), Integer.valueOf(i));
			}
		}

		Object idx = index.get(attributeName);

		// A null or unknown name gives -1.
		if (idx instanceof Number) {
			loc = ((Number)idx).intValue();
		}

		return loc;
	}
}
