/*
 * Adapts a DataScanner to InputDataFormat: each read advances the scanner one row and collects
 * that row's values into a fresh DataObject from the factory. The size comes from the context
 * stored by init, and position is delegated to the scanner.
 */
package generic.io;

import java.io.IOException;

/**
 * Input data format based on {@link DataScanner}.
 * 
 */

public class DataScannerInputDataFormat implements InputDataFormat {

  /**
   * data scanner
   */
  protected DataScanner dataScanner;

  /**
   * factory
   */
  protected DataObjectFactory factory;

  /**
   * context
   */
  protected DataFormatContext ctx;

  /**
   * Createte DataScannerInputDataFormat.
   * 
   * @param dataScanner
   */
  public DataScannerInputDataFormat(final DataScanner dataScanner) {
    // Defaults to a SimpleDataObjectFactory when no factory is given.
    this(dataScanner, new SimpleDataObjectFactory());
  }

  /**
   * Create DataScannerInputDataFormat.
   * 
   * @param dataScanner
   * @param factory
   */
  public DataScannerInputDataFormat(final DataScanner dataScanner,
      final DataObjectFactory factory) {
    if (null == dataScanner || null == factory) {
      throw new IllegalArgumentException();
    }
    this.dataScanner = dataScanner;
    this.factory = factory;
  }

  /**
   * @see generic.io.DataFormatLifecycle#init(generic.io.DataFormatContext)
   */
  public void init(final DataFormatContext ctx) throws Exception {
    this.ctx = ctx;
  }

  /**
   * @see generic.io.DataFormatLifecycle#destroy()
   */
  public void destroy() throws Exception {
    this.ctx = null;
  }

  /**
   * @see generic.io.InputDataFormat#read()
   */
  public DataObject read() throws Exception {
    DataObject dob = null;
    // Null is returned once the scanner has no further row, which tells callers the input is
    // exhausted.
    if (this.dataScanner.next()) {
      dob = this.factory.makeDataObject();
      while (this.dataScanner.hasMoreValues()) {
        dob.add(this.dataScanner.nextValue());
      }
    }
    return dob;
  }

  /**
   * @see generic.io.InputDataFormat#size()
   */
  public int size() throws UnsupportedOperationException {
    // Needs init to have stored a context first; a SIZE property that is not a Number means the
    // size is unknown, reported as UnsupportedOperationException.
    Object size = this.ctx.getDataFormatProperty(DataFormatContext.SIZE);
    if (size instanceof Number) {
      return ((Number) size).intValue();
    }
    throw new UnsupportedOperationException();
  }

  /**
   * @see generic.io.InputDataFormat#position()
   */
  public int position() throws IOException, UnsupportedOperationException {
    return this.dataScanner.position();
  }

}
