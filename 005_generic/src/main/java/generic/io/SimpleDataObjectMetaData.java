package generic.io;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * <code>SimpleDataObjectMetaData</code> contains meta data information for the
 * attributes of a {@link DataObject}.
 *
 */
public class SimpleDataObjectMetaData implements DataObjectMetaData {

	private static final long serialVersionUID = 5905228690687890889L;

	protected Object type;
	
	protected List<AttributeMetaData> attributes;

	/**
	 * Builds meta data whose attribute names are taken from the values of the given data object,
	 * as for a header row. A null value becomes the empty name, and each label equals its name.
	 */
	static DataObjectMetaData forDataObject(DataObject dataObject) {
		SimpleDataObjectMetaData meta = new SimpleDataObjectMetaData();
		int size = dataObject.size();

		for (int i = 0; i < size; i++) {
			Object o = dataObject.getObject(i);
			String name = o == null ? "" : o.toString();
			// Each attribute gets String as its class, is not mandatory, and has no default value
			// or transformer.
			meta.addAttributeMetaData(name);
		}

		return meta;
	}

	/**
	 * Creates new instance of <code>SimpleDataObjectMetaData</code>.
	 */
	public SimpleDataObjectMetaData() {
		attributes = new ArrayList<AttributeMetaData>();
	}

    /**
     * Creates and adds <code>AttributeMetaData</code> for the specified
     * attribute name. 
     * 
     * @param name the attribute name
     */
	public void addAttributeMetaData(String name) {
		// Each shorter overload fills the next parameter with its default: label = name, then
		// String.class, then false, then null default value, then null transformer.
		addAttributeMetaData(name, name);
	}

	/**
	 * Creates and adds <code>AttributeMetaData</code> for the specified
	 * attribute name and label.
	 * 
	 * @param name      the attribute name
	 * @param label     the attribute label
	 */
	public void addAttributeMetaData(String name, String label) {
		addAttributeMetaData(name, label, String.class);
	}

	/**
	 * Creates and adds <code>AttributeMetaData</code> for the specified
	 * attribute name, label and class type.
	 * 
	 * @param name      the attribute name
	 * @param label     the attribute label
	 * @param clazz     the attribute class
	 */
	public void addAttributeMetaData(String name, String label, Class<?> clazz) {
		addAttributeMetaData(name, label, clazz, false);
	}

	/**
	 * Creates and adds <code>AttributeMetaData</code> for the specified
	 * attribute name, label, class type, and mandatory state.
	 * 
	 * @param name      the attribute name
	 * @param label     the attribute label
	 * @param clazz     the attribute class
	 * @param mandatory if the attribute is mandatory
	 */
	public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory) {
		addAttributeMetaData(name, label, clazz, mandatory, null);
	}

	/**
	 * Creates and adds <code>AttributeMetaData</code> for the specified
	 * attribute name, label, class type, mandatory state and default value.
	 * 
	 * @param name      the attribute name
	 * @param label     the attribute label
	 * @param clazz     the attribute class
	 * @param mandatory if the attribute is mandatory
	 * @param defaultValue the default value
	 */
	public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory, Object defaultValue) {
		addAttributeMetaData(name, label, clazz, mandatory, defaultValue, null);
	}

	/**
	 * Creates and adds <code>AttributeMetaData</code> for the specified
	 * attribute name, label, class type, mandatory state, default value and
	 * transformer.
	 * 
	 * @param name      the attribute name
	 * @param label     the attribute label
	 * @param clazz     the attribute class
	 * @param mandatory if the attribute is mandatory
	 * @param defaultValue the default value
	 * @param transformer the transformer
	 */
	public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory, Object defaultValue, Transformer transformer) {
		// Attributes are appended, so the order of the add calls fixes the attribute indexes the
		// getters use.
		AttributeMetaData meta = new AttributeMetaData();
		meta.name = name;
		meta.label = label;
		meta.clazz = clazz;
		meta.mandatory = mandatory;
		meta.defaultValue = defaultValue;
		meta.transformer = transformer;
		this.attributes.add(meta);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObjectMetaData#getType()
	 */
	public Object getType() {
		return type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObjectMetaData#getAttributeCount()
	 */
	public int getAttributeCount() {
		return attributes.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObjectMetaData#getAttributeName(int)
	 */
	public String getAttributeName(int attributeIndex) {
		String attributeName = null;
		// List.get throws IndexOutOfBoundsException for an index outside 0 to count - 1; the null
		// branch below only covers a null element.
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);

		if (attributeMetaData != null) {
			attributeName = attributeMetaData.name;
		}

		return attributeName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObjectMetaData#getAttributeLabel(int)
	 */
	
	public String getAttributeLabel(int attributeIndex) {
		String attributeLabel = null;
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);

		if (attributeMetaData != null) {
			attributeLabel = attributeMetaData.label;
		}
		return attributeLabel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObjectMetaData#getAttributeClass(int)
	 */
	public Class<?> getAttributeClass(int attributeIndex) {
		Class<?> attributeClass = null;
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);

		if (attributeMetaData != null) {
			attributeClass = attributeMetaData.clazz;
		}
		return attributeClass;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObjectMetaData#isMandatory(int)
	 */
	public boolean isMandatory(int attributeIndex) {
		boolean mandatory = false;
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);

		if (attributeMetaData != null) {
			mandatory = attributeMetaData.mandatory;
		}

		return mandatory;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObjectMetaData#getDefaultValue(int)
	 */
	public Object getDefaultValue(int attributeIndex) {
		Object defaultValue = null;
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);

		if (attributeMetaData != null) {
			defaultValue = attributeMetaData.defaultValue;
		}

		return defaultValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see generic.io.DataObjectMetaData#getTransformer(int)
	 */
	public Transformer getTransformer(int attributeIndex) {
		Transformer transformer = null;
		AttributeMetaData attributeMetaData = attributes.get(attributeIndex);

		if (attributeMetaData != null) {
			transformer = attributeMetaData.transformer;
		}

		return transformer;
	}

	/*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
	
    @Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof SimpleDataObjectMetaData)) {
			return false;
		}

		SimpleDataObjectMetaData md = (SimpleDataObjectMetaData) o;

		// Two instances are equal when the type and every attribute match field by field at the
		// same index, so attribute order matters.
		if (type == null ? md.getType() != null : !type.equals(md.getType())) {
			return false;
		}

		int count = getAttributeCount();

		if (count != md.getAttributeCount()) {
			return false;
		}

		for (int i = 0; i < count; i++) {
			String name = getAttributeName(i);

			if (name == null ? md.getAttributeName(i) != null : !name.equals(md.getAttributeName(i))) {
				return false;
			}

			String label = getAttributeLabel(i);

			if (label == null ? md.getAttributeLabel(i) != null : !label.equals(md.getAttributeLabel(i))) {
				return false;
			}

			Class<?> clazz = getAttributeClass(i);

			if (clazz == null ? md.getAttributeClass(i) != null : !clazz.equals(md.getAttributeClass(i))) {
				return false;
			}

			if (isMandatory(i) != md.isMandatory(i)) {
				return false;
			}
			
			Object defaultValue = getDefaultValue(i);
			
			if (defaultValue == null ? md.getDefaultValue(i) != null: !defaultValue.equals(md.getDefaultValue(i))) {
				return false;
			}

			Transformer transformer = getTransformer(i);

			if (transformer == null ? md.getTransformer(i) != null : !transformer.equals(md.getTransformer(i))) {
				return false;
			}
		}

		return true;
	}

	/*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */

    @Override
	public int hashCode() {
		// A null type hashes to 1. The attribute list hash relies on AttributeMetaData.hashCode,
		// which covers the same fields equals compares, so equal instances hash alike.
		int hashCode = (type == null ? 1 : type.hashCode());
		hashCode = 31 * hashCode + (attributes == null ? 0 : attributes.hashCode());
		return hashCode;
	}

	/**
	 * Holds the settings of a single attribute. equals and hashCode cover all six fields, so the
	 * list hash of the enclosing class stays consistent with its equals.
	 */
	static class AttributeMetaData {

		String name;
		String label;
		Class<?> clazz;
		boolean mandatory;
		Object defaultValue;
		Transformer transformer;

		/*
	     * (non-Javadoc)
	     * 
	     * @see java.lang.Object#equals(java.lang.Object)
	     */
		
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}

			if (!(o instanceof AttributeMetaData)) {
				return false;
			}

			AttributeMetaData md = (AttributeMetaData) o;

			if (name == null ? md.name != null : !name.equals(md.name)) {
				return false;
			}

			if (label == null ? md.label != null : !label.equals(md.label)) {
				return false;
			}

			if (clazz == null ? md.clazz != null : !clazz.equals(md.clazz)) {
				return false;
			}

			if (mandatory != md.mandatory) {
				return false;
			}

			if (defaultValue == null ? md.defaultValue != null : !defaultValue.equals(md.defaultValue)) {
				return false;
			}
			
			if (transformer == null ? md.transformer != null : !transformer.equals(md.transformer)) {
				return false;
			}
			
			return true;
		}

		/*
	     * (non-Javadoc)
	     * 
	     * @see java.lang.Object#hashCode()
	     */
		public int hashCode() {
			// Uses the usual 31-multiplier hash with a null name as 1 and other null fields as 0.
			// For example, with only mandatory set, the hash is 1 * 31^5 + 1 * 31^2 = 28629151 +
			// 961 = 28630112.
			int hashCode = (name == null ? 1 : name.hashCode());
			hashCode = 31 * hashCode + (label == null ? 0 : label.hashCode());
			hashCode = 31 * hashCode + (clazz == null ? 0 : clazz.hashCode());
			hashCode = 31 * hashCode + (mandatory ? 1 : 0);
			hashCode = 31 * hashCode + (defaultValue == null ? 0 : defaultValue.hashCode());
			hashCode = 31 * hashCode + (transformer == null ? 0 : transformer.hashCode());
			return hashCode;
		}
	}
}
