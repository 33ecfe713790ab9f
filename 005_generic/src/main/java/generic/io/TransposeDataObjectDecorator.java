package generic.io;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.collections.Transformer;

/**
 * <code>TransposeDataObjectDecorator</code> is a {@link DataObjectDecorator}
 * that is used to reorganizes the data of an underlying {@link DataObject}
 * to restrict the data's availability by array index and to allow for
 * redirected access.
 * 
 *
 * @see DataObject
 */
public class TransposeDataObjectDecorator extends DataObjectDecorator {

	private static final long serialVersionUID = 9059126974630274870L;
	
	/**
	 * The number of attributes to allow access to, as well as the redirection 
	 * indexes that the array elements represent.
	 */
	protected int[] mappings;

	RedirectedDataObjectMetaData metaData; 
	
	/**
	 * Creates new instance of <code>TransposeDataObjectDecorator</code>.
	 */
	protected TransposeDataObjectDecorator() { }

	/**
	 * Creates new instance of <code>TransposeDataObjectDecorator</code>
	 * that redirects data access to the specified {@link DataObject} for the
	 * given attribute indexes.
	 * <p>
	 * For instance, assume mappings = new int[] { 2, 1, -1, 0 };
	 * <p>
	 * A request for getString(0) or for getObject(0) would result in a call on
	 * the underlying data object for getString(2) or getObject(2), respectively.
	 * <br>
	 * A another request for getObject(2) would result in a default null value
	 * being returned since the mapping indicates that the value is not in the
	 * underlying data object.
	 *
	 * @param dob         the {@link DataObject} to decorate
	 * @param mappings    the allowable attribute indexes for the data object
	 * 
	 * @throws IllegalArgumentException if the given data object or mapping
	 *     is null
	 */
	public TransposeDataObjectDecorator(DataObject dob, int[] mappings) {
		super(dob);
		setMappings(mappings);
	}

	/**
	 * Updates the {@link DataObject} attribute map used to resolve all
	 * subsequent data access requests.
	 * 
	 * @param mappings the new {@link DataObject} attribute map
	 * @see #getMappings()
	 */
	public final void setMappings(int[] mappings) {
		if (mappings == null) {
			throw new IllegalArgumentException("Mapping must not be null.");
		}
		
		// A copy is stored, so the caller cannot change the mappings after the call.
		this.mappings = mappings.clone();
	}
	
	/**
	 * Returns the {@link DataObject} attribute map used to resolve data
	 * access requests.
	 * 
	 * @return the {@link DataObject} attribute map
	 * @see #setMappings(int[])
	 */
	public final int[] getMappings() {
		// A copy is returned, so callers cannot change the live mappings through it.
		return mappings.clone();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#reset(generic.io.DataObject)
	 */
	public void reset(DataObject dob) {
		setDataObject(dob);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#getObject(int)
	 */
	
	public Object getObject(int attributeIndex) {
		// A negative index always throws; an index at or past mappings.length throws only in
		// strict mode.
		rangeCheck(attributeIndex);
		
		Object attribute = null;
		
		// In non-strict mode an index past the end of the mappings yields null instead of
		// throwing.
		if (attributeIndex < mappings.length) {
			int redirectionIndex = mappings[attributeIndex];

			// -1 marks a slot with no source attribute, and it reads as null. Any other value is
			// passed to the wrapped object as is.
			if (redirectionIndex != -1) {
				attribute = dob.getObject(redirectionIndex);
			}
		}

		return attribute;
	}

	/**
	 * Returns true only for an index inside the mappings whose entry is not -1. It can be false
	 * while getObject still returns null, because the source value itself may be null.
	 */
	public boolean containsObject(int attributeIndex) {
		rangeCheck(attributeIndex);
		
		boolean contains = false;
		
		if (attributeIndex < mappings.length) {
			int redirectionIndex = mappings[attributeIndex];

			if (redirectionIndex != -1) {
				contains = true;
			}
		}

		return contains;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObject#size()
	 */
	public int size() {
		// Size is the mapping length, not the size of the wrapped object.
		return mappings.length;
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
				return i < mappings.length;
			}

			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}

				// The iterator reads through getObject, so unmapped slots come out as null. With
				// mappings { 2, 1, -1, 0 } it yields source values 2, 1, then null, then 0.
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
		if (metaData == null) {
			// The wrapper is created on first use around the meta data of the data object current
			// at that time. A later reset does not replace it.
			metaData = new RedirectedDataObjectMetaData(dob.getMetaData());
		}
		
		return metaData;
	}
	
	/**
	 * Throws NoSuchElementException, not IndexOutOfBoundsException, for indexes out of range.
	 */
	protected void rangeCheck(int attributeIndex) {
		if (attributeIndex < 0 || (isStrict() && attributeIndex >= mappings.length)) { 
			throw new NoSuchElementException("Index: " + attributeIndex + ", " + "Size: " + mappings.length);
		}
	}

	/*
	 * <code>RedirectedDataObjectMetaData</code> wraps an existing 
	 * <code>DataObjectMetaData</code> to restrict attribute resource access to
	 * that of the configured redirect indexes. This is useful when access to
	 * the meta data is being retrieved from variable data object instances 
	 * where only the data access is changed or uses redirected indexes.
	 * <p>
	 * For example, assume mappings = new int[] { 2, 1, -1, 0 };
	 * <p>
	 * A request for getAttributeLabel(0) on the redirected meta data would
	 * result in a call on the meta data for getAttributeLabel(2).
	 * 
	 * @see #mappings
	 */
	protected class RedirectedDataObjectMetaData extends DataObjectMetaDataDecorator {

		private static final long serialVersionUID = 1L;

		/*
		 * Creates new instance of <code>RedirectedDataObjectMetaData</code>
		 * geared towards the specified <code>DataObjectMetaData</code>.
		 * 
		 * @param metaData the target <code>DataObjectMetaData</code>
		 */
		public RedirectedDataObjectMetaData(DataObjectMetaData metaData) {
			super(metaData);
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see generic.io.DataObjectMetaData#getAttributeCount()
		 */
		public int getAttributeCount() {
			// The inner class reads the enclosing decorator's current mappings, so setMappings
			// changes the redirection of meta data already handed out.
			return mappings.length;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see generic.io.DataObjectMetaData#getAttributeName(int)
		 */
		public String getAttributeName(int attributeIndex) {
			rangeCheck(attributeIndex);
			
			String attributeName = null;
			
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];

				if (redirectionIndex != -1) {
					// The redirected index is passed to the wrapped meta data; for -1 or an index
					// past the mappings, null is returned instead.
					attributeName = super.getAttributeName(redirectionIndex);
				}
			}

			return attributeName;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see generic.io.DataObjectMetaData#getAttributeLabel(int)
		 */
		public String getAttributeLabel(int attributeIndex) {
			rangeCheck(attributeIndex);
			
			String attributeLabel = null;
			
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];

				if (redirectionIndex != -1) {
					attributeLabel = super.getAttributeLabel(redirectionIndex);
				}
			}

			return attributeLabel;
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see generic.io.DataObjectMetaData#getAttributeClass(int)
		 */
		public Class<?> getAttributeClass(int attributeIndex) {
			rangeCheck(attributeIndex);
			
			Class<?> attributeClass = null;
			
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];

				if (redirectionIndex != -1) {
					attributeClass = super.getAttributeClass(redirectionIndex);
				}
			}

			return attributeClass;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see generic.io.DataObjectMetaData#isMandatory(int)
		 */
		public boolean isMandatory(int attributeIndex) {
			rangeCheck(attributeIndex);
			
			boolean mandatory = false;
			
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];

				if (redirectionIndex != -1) {
					mandatory = super.isMandatory(redirectionIndex);
				}
			}

			return mandatory;
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see generic.io.DataObjectMetaData#getDefaultValue(int)
		 */
		public Object getDefaultValue(int attributeIndex) {
			rangeCheck(attributeIndex);

			Object defaultValue = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];

				if (redirectionIndex != -1) {
					defaultValue = super.getDefaultValue(redirectionIndex);
				}
			}

			return defaultValue;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see generic.io.DataObjectMetaData#getTransformer(int)
		 */
		public Transformer getTransformer(int attributeIndex) {
			rangeCheck(attributeIndex);

			Transformer transformer = null;
			if (attributeIndex < mappings.length) {
				int redirectionIndex = mappings[attributeIndex];

				if (redirectionIndex != -1) {
					transformer = super.getTransformer(redirectionIndex);
				}
			}

			return transformer;
		}
	}
}
