package generic.io;

import org.apache.commons.collections.Transformer;

/**
 * Decorator for data object meta data
 * 
 */
public class DataObjectMetaDataDecorator implements DataObjectMetaData {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = 1L;

  /**
   * metadata
   */
  protected DataObjectMetaData metaData;

  /**
   * constructor
   */
  public DataObjectMetaDataDecorator() {
  }

  /**
   * constrcutor
   * 
   * @param metaData
   */
  public DataObjectMetaDataDecorator(final DataObjectMetaData metaData) {
    // Validated through the setter; a decorator built with the no-argument constructor has null
    // metaData and every getter below fails until it is set.
    this.setDataObjectMetaData(metaData);
  }

  /**
   * set metadata
   * 
   * @param metaData
   */
  public final void setDataObjectMetaData(final DataObjectMetaData metaData) {
    if (metaData == null) {
      throw new IllegalArgumentException(
          "Data object meta data must not be null.");
    }
    this.metaData = metaData;
  }

  /**
   * @return metadata
   */
  public final DataObjectMetaData getDataObjectMetaData() {
    return this.metaData;
  }

  /**
   * @return type
   */
  public Object getType() {
    return this.metaData.getType();
  }

  /**
   * @return size
   */
  public int getAttributeCount() {
    return this.metaData.getAttributeCount();
  }

  /**
   * @param index
   * @return attribute
   */
  public String getAttributeName(final int index) {
    return this.metaData.getAttributeName(index);
  }

  /**
   * @param index
   * @return label
   */
  public String getAttributeLabel(final int index) {
    return this.metaData.getAttributeLabel(index);
  }

  /**
   * @param index
   * @return class
   */
  public Class<?> getAttributeClass(final int index) {
    return this.metaData.getAttributeClass(index);
  }

  /**
   * @param index
   * @return boolean
   */
  public boolean isMandatory(final int index) {
    return this.metaData.isMandatory(index);
  }

  /**
   * @param index
   * @return value
   */
  public Object getDefaultValue(final int index) {
    return this.metaData.getDefaultValue(index);
  }

  /**
   * @param index
   * @return transformer
   */
  public Transformer getTransformer(final int index) {
    return this.metaData.getTransformer(index);
  }

}
