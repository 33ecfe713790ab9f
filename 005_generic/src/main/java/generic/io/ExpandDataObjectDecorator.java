package generic.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ExpandDataObjectDecorator
 * 
 */
public class ExpandDataObjectDecorator extends DataObjectDecorator {

  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = 6364159139826202757L;

  /**
   * Helper class for attributes
   */
  static final class Attribute {

    /**
     * attribute name
     */
    Object name;

    /**
     * value
     */
    Object value;
  }

  /**
   * attribute list
   */
  protected List<Attribute> attributes;

  /**
   * index of the first added attribute, -1 to use the size of the decorated object
   */
  protected int offset;

  /**
   * Create an ExpandDataObjectDecorator.
   */
  public ExpandDataObjectDecorator() {
    // -1 makes the added attributes start right after the current size of the decorated object.
    this.offset = -1;
    this.attributes = new ArrayList<Attribute>();
  }

  /**
   * Create an ExpandDataObjectDecorator
   * 
   * @param dob
   */
  public ExpandDataObjectDecorator(final DataObject dob) {
    super(dob);
    this.offset = -1;
    this.attributes = new ArrayList<Attribute>();
  }

  /**
   * @param dob
   * 
   */
  public void reset(final DataObject dob) {
    setDataObject(dob);
  }

  /**
   * @param offset
   */
  public void setOffset(final int offset) {
    this.offset = offset;
  }

  /**
   * @return offset
   */
  public int getOffset() {
    return this.offset;
  }

  /**
   * @return int
   */
  public int offset() {
    // With offset -1 the boundary follows the decorated object's size, which may change after
    // reset.
    return this.offset == -1 ? super.size() : this.offset;
  }

  /**
   * @return attribute count
   */
  public final int getAddedAttributeCount() {
    return this.attributes.size();
  }

  /**
   * @param attributeIndex
   * @return whether the attribute is an added one
   */
  public boolean isAddedAttribute(final int attributeIndex) {
    // Any index at or past the boundary counts, even one beyond the added attributes.
    return attributeIndex >= offset();
  }

  /**
   * @return indices of the added attributes
   */
  public int[] getAddedAttributes() {
    int[] result = new int[this.attributes.size()];
    int i = 0;
    int offset = offset();
    while (i < result.length) {
      // Added attributes occupy consecutive indices starting at the offset.
      result[i++] = offset++;
    }
    return result;
  }

  /**
   * @param attributeIndex
   * @return attribute name
   */
  protected String buildAttributeName(final int attributeIndex) {
    String result = "";
    // Spreadsheet-style column letters: 0 is A, 25 is Z, 26 is AA, 27 is AB, 701 is ZZ.
    for (int index = attributeIndex; index >= 0; index = index / 26 - 1) {
      result = (char) ((char) (index % 26) + 'A') + result;
    }
    return result;
  }

  /**
   * Adds an attribute named after its column index.
   */
  public void addAttribute() {
    addAttribute(buildAttributeName(size()));
  }

  /**
   * @param attributeName
   * @return attribute index
   */
  public int addAttribute(final Object attributeName) {
    // The new attribute's index is the size before adding it.
    int columnIndex = size();
    Attribute column = new Attribute();
    column.name = attributeName;
    this.attributes.add(column);
    return columnIndex;
  }

  /**
   * @param attributeIndex
   */
  public void removeAttribute(final int attributeIndex) {
    int offset = offset();
    if (attributeIndex < offset) {
      throw new IllegalArgumentException();
    }
    // Removing shifts the indices of later added attributes down by one.
    this.attributes.remove(attributeIndex - offset);
  }

  /**
   * Removes all added attributes.
   */
  public void removeAllAttributes() {
    this.attributes.clear();
  }

  /**
   * @param attributeIndex
   * @param name
   */
  public void setAttributeName(final int attributeIndex, final Object name) {
    int offset = offset();
    if (attributeIndex < offset) {
      throw new IllegalArgumentException();
    }
    this.attributes.get(attributeIndex - offset).name = name;
  }

  /**
   * @param datum
   * @see generic.io.DataObject#add(java.lang.Object)
   */
  @Override
  public void add(final Object datum) {
    // Values of added attributes are set by index or name; appending is not offered.
    throw new UnsupportedOperationException("");
  }

  /**
   * @param attributeIndex
   * @param datum
   * @see generic.io.DataObject#setObject(int, java.lang.Object)
   */
  @Override
  public void setObject(final int attributeIndex, final Object datum) {
    int offset = offset();
    if (attributeIndex < offset) {
      super.setObject(attributeIndex, datum);
    } else {
      // Fails with IndexOutOfBoundsException for an index beyond the added attributes.
      this.attributes.get(attributeIndex - offset).value = datum;
    }
  }

  /**
   * @param attributeName
   * @param datum
   * @see generic.io.DataObject#setObject(java.lang.String, java.lang.Object)
   */
  @Override
  public void setObject(final String attributeName, final Object datum) {
    int count = this.attributes.size();
    for (int i = 0; i < count; i++) {
      Attribute column = this.attributes.get(i);
      // Added attribute names are checked first, so they shadow names of the decorated object.
      if (attributeName.equals(column.name)) {
        column.value = datum;
        return;
      }
    }
    super.setObject(attributeName, datum);
  }

  /**
   * @param attributeIndex
   * @return object
   * @see generic.io.DataObject#getObject(int)
   */
  @Override
  public Object getObject(final int attributeIndex) {
    int offset = offset();
    if (attributeIndex < offset) {
      return super.getObject(attributeIndex);
    }
    return this.attributes.get(attributeIndex - offset).value;
  }

  /**
   * @param attributeName
   * @return object
   * @see generic.io.DataObject#getObject(java.lang.String)
   */
  @Override
  public Object getObject(final String attributeName) {
    int count = this.attributes.size();
    for (int i = 0; i < count; i++) {
      Attribute column = this.attributes.get(i);
      if (attributeName.equals(column.name)) {
        return column.value;
      }
    }
    return super.getObject(attributeName);
  }

  /**
   * @see generic.io.DataObject#size()
   */
  @Override
  public int size() {
    // With a fixed offset the size ignores the decorated object's real size.
    return offset() + getAddedAttributeCount();
  }

  /**
   * @see generic.io.DataObjectDecorator#iterator()
   */
  @Override
  public Iterator<Object> iterator() {
    throw new UnsupportedOperationException(
        "This operation is not implemented yet.");
  }

  /*
   * (non-Javadoc)
   * 
   * @see generic.io.DataObjectDecorator#getMetaData()
   */
  @Override
  public DataObjectMetaData getMetaData() {
    throw new UnsupportedOperationException(
        "This operation is not implemented yet.");
  }

}
