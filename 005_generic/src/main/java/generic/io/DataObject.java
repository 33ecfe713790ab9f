package generic.io;

import java.util.Iterator;

/**
 * Defines data
 * 
 */
public interface DataObject {

  /**
   * @param strict
   */
  void setStrict(final boolean strict);

  /**
   * @return strict
   */
  boolean isStrict();

  /**
   * @param datum
   */
  void add(final Object datum);

  /**
   * @param attributeName
   * @return attribute index
   */
  int findObject(final String attributeName);

  /**
   * @param attributeIndex
   * @param datum
   */
  void setObject(final int attributeIndex, final Object datum);

  /**
   * @param attributeName
   * @param datum
   */
  void setObject(final String attributeName, final Object datum);

  /**
   * @param attributeIndex
   * @return object
   */
  Object getObject(final int attributeIndex);

  /**
   * @param attributeName
   * @return object
   */
  Object getObject(final String attributeName);

  /**
   * @param attributeIndex
   * @return whether an object exists at the index
   */
  boolean containsObject(final int attributeIndex);

  /**
   * @param attributeName
   * @return whether an object exists for the name
   */
  boolean containsObject(final String attributeName);

  /**
   * @return size
   */
  int size();

  /**
   * @return iterator
   */
  Iterator<Object> iterator();

  /**
   * @return empty object
   */
  Object cloneEmpty();

  /**
   * @return meta data
   */
  DataObjectMetaData getMetaData();

  /**
   * dump
   * 
   * @return dump string
   */
  String dump();

}
