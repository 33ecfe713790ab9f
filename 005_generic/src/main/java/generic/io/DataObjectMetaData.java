package generic.io;

import java.io.Serializable;

import org.apache.commons.collections.Transformer;

/**
 * defines data object
 * 
 */
public interface DataObjectMetaData extends Serializable {

  /**
   * @return type
   */
  Object getType();

  /**
   * @return attribute count
   */
  int getAttributeCount();

  /**
   * @param index
   * @return attribute
   */
  String getAttributeName(final int index);

  /**
   * @param index
   * @return attribute label
   */
  String getAttributeLabel(final int index);

  /**
   * @param index
   * @return attribute class
   */
  Class<?> getAttributeClass(final int index);

  /**
   * @param index
   * @return attribute
   */
  boolean isMandatory(final int index);

  /**
   * @param index
   * @return default value
   */
  Object getDefaultValue(final int index);

  /**
   * @param index
   * @return transformer
   */
  Transformer getTransformer(final int index);

}
