/*
 * Reads dBase records from an input stream as DataObjects. init opens a DBFReader, builds metadata
 * that maps each field's dBase type to a Java class, and installs a prototype-based factory; read
 * then copies each record's values into a new object until the reader runs out. init must precede
 * read, and destroy closes the reader.
 */
package generic.io;

import com.hexiong.jdbf.DBFReader;
import com.hexiong.jdbf.JDBField;

import java.io.InputStream;
import java.util.Date;

/**
 * Dbase data format implementation.
 * 
 */

public final class DbaseDataFormat implements InputDataFormat {

  /**
   * in
   */
  protected InputStream in;

  /**
   * reader
   */
  protected DBFReader reader;

  /**
   * factory
   */
  protected DataObjectFactory factory;

  /**
   * Context data object format
   */
  protected DataFormatContext ctx;

  /**
   * Metadata of the {@link DataObject DataObjects} created by the {@link DataObjectFactory} created by this instance
   * during {@link #init(DataFormatContext)}
   */
  protected SimpleDataObjectMetaData metaData;


  /**
   * @param in
   */
  public DbaseDataFormat(final InputStream in) {
    // The stream is only stored here; nothing is read from it until init.
    if (null == in) {
      throw new IllegalArgumentException();
    }
    this.in = in;
  }

  /**
   * @return data Object
   * @throws Exception
   */
  public DataObject read() throws Exception {
    DataObject dob = null;

    // Null is returned when no record remains.
    if (this.reader.hasNextRecord()) {
      Object[] record = this.reader.nextRecord();
      dob = this.factory.makeDataObject();
      for (Object element : record) {
        dob.add(element);
      }
    }

    return dob;
  }

  /**
   * @return size
   * @throws Exception
   */
  public int size() throws Exception, UnsupportedOperationException {
    Object size = this.ctx.getDataFormatProperty(DataFormatContext.SIZE);
    if (size instanceof Number) {
      return ((Number) size).intValue();
    }
    throw new UnsupportedOperationException();
  }

  /**
   * @return position
   * @throws UnsupportedOperationException
   */
  public int position() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  /**
   * @see generic.io.DataFormatLifecycle#init(generic.io.DataFormatContext)
   */
  public void init(final DataFormatContext ctx) throws Exception {
    this.ctx = ctx;
    this.reader = new DBFReader(this.in);

    this.reader.getFieldCount();
    
    metaData = new SimpleDataObjectMetaData();
    for (int fieldIndex = 0, fieldCount = reader.getFieldCount(); fieldIndex < fieldCount; fieldIndex++) {
      final JDBField field = reader.getField(fieldIndex);
      final String name = field.getName();
      char type = field.getType();
      Class<?> clazz = javaClassForDbfType(type);
      // The field name serves as both attribute name and label.
      metaData.addAttributeMetaData(name, name, clazz);
    }

    // PrototypeDataObject builds its index as soon as its metadata is set, so the prototype handed
    // to the factory is already indexed.
    SimpleDataObject prototype = new PrototypeDataObject();
    prototype.setMetaData(metaData);
    this.factory = new PrototypeDataObjectFactory(prototype);
  }
  
  /**
   * Maps dBase field type codes: N to Long, D to Date, F to Double, L to Boolean; C and any other
   * code fall back to String, so a field of type 'Q' yields String.
   */
  private Class<?> javaClassForDbfType(char type) {
    Class<?> clazz;
    switch (type) {
      case 'N':
        clazz = Long.class;
        break;
      case 'D':
        clazz = Date.class;
        break;
      case 'F':
        clazz = Double.class;
        break;
      case 'L':
        clazz = Boolean.class;
        break;
      case 'C':
      default:
        clazz = String.class;
        break;
    }
    return clazz;
  }

  /**
   * @see generic.io.DataFormatLifecycle#destroy()
   */
  public void destroy() throws Exception {
    this.factory = null;
    this.metaData = null;
    // The null check lets destroy run before init or a second time without error; the reader is
    // cleared after closing.
    if (this.reader != null) {
      this.reader.close();
      this.reader = null;
    }
  }
  
  /**
   * Prototype that builds its index as soon as its {@link DataObjectMetaData} is set.
   */
  private static final class PrototypeDataObject extends SimpleDataObject {
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 2421587183185977847L;
    @Override
    public void setMetaData(final DataObjectMetaData metaData) {
      super.setMetaData(metaData);
      // Called for its effect of building the index; the returned value is discarded.
      getIndex(null);
    }
  }


}
