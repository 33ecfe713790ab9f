package generic.io;

import com.google.common.base.Preconditions;

import java.io.File;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses open the workbook and must call initDataFormatFor before read is used.
 */
public abstract class ExcelDataFormat implements InputDataFormat {

  private static final Logger LOG = LoggerFactory.getLogger(ExcelDataFormat.class);

  protected final File excelInputFile;


  /**
   * constructor
   */
  ExcelDataFormat(File excelInputFile) {
    this(excelInputFile, 0);
  }
  
  /**
   * constructor
   * 
   * @param excelInputFile
   *          the Excel file, must not be null
   * @param rowsToSkip the number of rows to be skipped before reading the first row of the workbook, e.g. a row of
   *          labels.
   */
  ExcelDataFormat(File excelInputFile, int rowsToSkip) {
    this.excelInputFile = Preconditions.checkNotNull(excelInputFile);
    this.rowsToSkip = rowsToSkip;
  }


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

  protected Iterator<Row> rowIterator;
  
  protected final int rowsToSkip;

  /**
   * Read data from excel sheet
   * 
   * @return {@link DataObject}
   * @throws Exception
   */
  public DataObject read() throws Exception {
    DataObject dob = null;
    if (rowIterator.hasNext()) {
      dob = factory.makeDataObject();

      Row row = rowIterator.next();
      // getLastCellNum is one past the last cell, so missing cells within the row become null
      // values and keep column positions.
      for (int i = 0; i < row.getLastCellNum(); i++) {
        Cell cell = row.getCell(i);
        Object value = null;
        try {
          value = valueOf(cell);
        } catch (Exception silentlyIgnored) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Ignored failure to read value of cell: " + cell, silentlyIgnored);
          }
        }
        dob.add(value);
      }
    }

    return dob;
  }

  /**
   * Gets the value of the given cell
   * 
   * @param cell
   * @return the value of the given cell (maybe <code>null</code>) or <code>null</code> if <code>cell == null</code>
   */
  private Object valueOf(final Cell cell) {
    if (cell == null) {
      return null;
    }
    // Uses the int cell-type constants of the POI usermodel API.
    switch (cell.getCellType()) {
      case Cell.CELL_TYPE_STRING:
        return cell.getStringCellValue();
      case Cell.CELL_TYPE_NUMERIC:
        return numericValueOf(cell);
      case Cell.CELL_TYPE_FORMULA:
        // Formula cells use their cached result; boolean or error results yield null.
        switch (cell.getCachedFormulaResultType()) {
          case Cell.CELL_TYPE_NUMERIC:
            return numericValueOf(cell);
          case Cell.CELL_TYPE_STRING:
            return cell.getStringCellValue();
        }
        break;
      case Cell.CELL_TYPE_BOOLEAN:
        return Boolean.valueOf(cell.getBooleanCellValue());
      case Cell.CELL_TYPE_ERROR:
        break;
      default:
        // Blank and other types are read as strings.
        return cell.getStringCellValue();
    }
    return null;
  }

  /**
   * @param cell
   * @return Double or Date (if the cell is date formatted)
   */
  private Object numericValueOf(final Cell cell) {
    assert cell.getCellType() == Cell.CELL_TYPE_NUMERIC || (cell.getCellType() == Cell.CELL_TYPE_FORMULA
      && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC);
    // Dates are stored as numbers in the sheet; only the cell format tells them apart.
    return DateUtil.isCellDateFormatted(cell)
      ? cell.getDateCellValue()
      : cell.getNumericCellValue(); // Double
  }

  /**
   * @return the size given by the {@link DataFormatContext#SIZE} property of the context
   * @throws UnsupportedOperationException if the context has no numeric size
   */
  public int size() throws Exception, UnsupportedOperationException {
    Object size = ctx.getDataFormatProperty(DataFormatContext.SIZE);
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

  public void init(final DataFormatContext ctx) throws Exception {
    this.ctx = ctx;
  }

  protected void initDataFormatFor(Workbook workbook) {
    LOG.debug("Get active sheet for workbook: {}", workbook);
    // Only the active sheet is read; other sheets are ignored.
    Sheet sheet = workbook.getSheetAt(workbook.getActiveSheetIndex());
    rowIterator = sheet.rowIterator();
    factory = new SimpleDataObjectFactory();
    // Skipping happens right after the iterator is made, so skipped rows such as labels never
    // reach read.
    skipRowsToSkip();
  }

  private void skipRowsToSkip() {
    if (rowsToSkip > 0) {
      for (int i = 0; i < rowsToSkip; i++) {
        // A sheet shorter than rowsToSkip leaves an exhausted iterator; read then returns null.
        if (!rowIterator.hasNext()) {
          break;
        }
        rowIterator.next();
      }
    }
  }

  public void destroy() throws Exception {
    this.factory = null;
    this.metaData = null;
  }
}
