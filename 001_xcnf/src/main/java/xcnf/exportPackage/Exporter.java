package xcnf.exportPackage;

/**
 * Writes the rows of a view into a sheet of an Excel workbook.
 */
public interface Exporter {

    /**
     * @param previous the workbook of an earlier export to add the sheet to, null for a new one
     * @param newWorkbook true: start a new workbook even if previous is given
     * @param write true: write the workbook to its file
     * @param open true: open the written file with its desktop program
     * @return the workbook, null if the view has no rows and starts a new workbook (nothing is written
     *         then); without rows the sheet is left out and the previous workbook still written
     */
    XlsExport export(XlsExport previous, String sheetName, boolean newWorkbook, boolean write, boolean open) throws Exception;
}
