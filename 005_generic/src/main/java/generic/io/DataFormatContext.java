package generic.io;

/**
 * Defines context for data format
 * 
 */

public interface DataFormatContext {

  /**
   * name of the size property
   */
  String SIZE = "SIZE";

  /**
   * @param name
   * @return properties
   */
  Object getDataFormatProperty(final String name);

}
