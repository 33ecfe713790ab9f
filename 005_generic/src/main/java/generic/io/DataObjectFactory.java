package generic.io;

/**
 * Defines factory for Data object
 * 
 */

public interface DataObjectFactory {

  /**
   * @return data object
   */
  DataObject makeDataObject();

}
