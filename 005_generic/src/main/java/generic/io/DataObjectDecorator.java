package generic.io;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Data Object Decorator
 * 
 */
public class DataObjectDecorator implements DataObject, Serializable {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = 6080481887342831520L;

  /**
   * data object
   */
  protected DataObject dob;

  /**
   * constructor
   */
  public DataObjectDecorator() {
  }

  /**
   * constructor
   * 
   * @param dob
   */
  public DataObjectDecorator(final DataObject dob) {
    // Routed through the setter so a null data object is rejected at construction.
    this.setDataObject(dob);
  }

  /**
   * @param dob
   */
  public final void setDataObject(final DataObject dob) {
    if (dob == null) {
      throw new IllegalArgumentException(
          "Data object must not be null.");
    }
    this.dob = dob;
  }

  /**
   * @return data object
   */
  public final DataObject getDataObject() {
    return this.dob;
  }

  /**
   * @param strict
   * @see generic.io.DataObject#setStrict(boolean)
   */
  public void setStrict(final boolean strict) {
    this.dob.setStrict(strict);
  }

  /**
   * 
   * @see generic.io.DataObject#isStrict()
   */
  public boolean isStrict() {
    return this.dob.isStrict();
  }

  /**
   * add
   * 
   * @param datum
   * @see generic.io.DataObject#add(java.lang.Object)
   */
  public void add(final Object datum) {
    this.dob.add(datum);
  }

  /**
   * @param attributeName
   * @return attribute index
   * @see generic.io.DataObject#findObject(java.lang.String)
   */
  public int findObject(final String attributeName) {
    return this.dob.findObject(attributeName);
  }

  /**
   * @param attributeIndex
   * @param datum
   * @see generic.io.DataObject#setObject(int, java.lang.Object)
   */
  public void setObject(final int attributeIndex, final Object datum) {
    this.dob.setObject(attributeIndex, datum);
  }

  /**
   * @param attributeName
   * @param datum
   * @see generic.io.DataObject#setObject(String, java.lang.Object)
   */
  public void setObject(final String attributeName, final Object datum) {
    this.dob.setObject(attributeName, datum);
  }

  /**
   * @param attributeIndex
   * @return object
   * @see generic.io.DataObject#getObject(int)
   */
  public Object getObject(final int attributeIndex) {
    return this.dob.getObject(attributeIndex);
  }

  /**
   * @param attributeName
   * @return object
   * @see generic.io.DataObject#getObject(java.lang.String)
   */
  public Object getObject(final String attributeName) {
    return this.dob.getObject(attributeName);
  }

  /**
   * @param attributeIndex
   * @return whether an object exists at the index
   * @see generic.io.DataObject#containsObject(int)
   */
  public boolean containsObject(final int attributeIndex) {
    return this.dob.containsObject(attributeIndex);
  }

  /**
   * @param attributeName
   * @return whether an object exists for the name
   * @see generic.io.DataObject#containsObject(java.lang.String)
   */
  public boolean containsObject(final String attributeName) {
    return this.dob.containsObject(attributeName);
  }

  /**
   * @see generic.io.DataObject#size()
   */
  public int size() {
    return this.dob.size();
  }

  /**
   * @see generic.io.DataObject#iterator()
   */
  public Iterator<Object> iterator() {
    return this.dob.iterator();
  }

  /**
   * @see generic.io.DataObject#cloneEmpty()
   */
  public Object cloneEmpty() {
    // An empty clone of the decorated object would drop the decoration, so this is not offered.
    throw new UnsupportedOperationException();
  }

  /**
   * @see generic.io.DataObject#dump()
   */
  public String dump() {
    return this.dob.dump();
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {

    String name = this.getClass().getName();
    // Keeps only the simple class name; lastIndexOf returns -1 for an unpackaged class, giving
    // index 0.
    name = name.substring(name.lastIndexOf('.') + 1);

    StringBuilder buf = new StringBuilder();
    buf.append('[').append(name).append("] ");

    for (Iterator<Object> i = this.iterator(); i.hasNext();) {

      Object o = null;
      try {
        // A failing element prints as <?> so toString itself never fails on one bad value.
        o = i.next();
      } catch (Exception ex) {
        o = "<?>";
      }

      // Null prints as ''. Each value gets a trailing comma, for example "[Name] 'a','b',".
      buf.append('\'').append(o == null ? "" : o.toString()).append("',");

    }
    // Drops the last comma, or the trailing space when there are no values.
    buf.setLength(buf.length() - 1);
    return buf.toString();

  }

  /*
   * (non-Javadoc)
   * 
   * @see generic.io.DataObject#getMetaData()
   */
  public DataObjectMetaData getMetaData() {
    return this.dob.getMetaData();
  }
}
