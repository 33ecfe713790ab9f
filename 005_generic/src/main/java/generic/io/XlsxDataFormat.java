/*
 * Reads an xlsx spreadsheet for the shared Excel format code. init lets the parent set up first,
 * opens the input file as an OPCPackage, builds an XSSFWorkbook on it and passes that workbook to
 * initDataFormatFor. destroy must come after init, because it closes the package opened there.
 */
package generic.io;

import java.io.File;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ExcelDataFormat} implementation for xlsx files that reads
 * a {@link org.apache.poi.ss.usermodel.Workbook} through an
 * {@link OPCPackage} and {@link XSSFWorkbook}.
 */
public final class XlsxDataFormat extends ExcelDataFormat {

    private static final Logger LOG = LoggerFactory.getLogger(XlsxDataFormat.class);
    private OPCPackage opcPackage;

    public XlsxDataFormat(File xlsxInputFile) {
        super(xlsxInputFile);
    }

    public XlsxDataFormat(File xlsxInputFile, int rowsToSkip) {
        super(xlsxInputFile, rowsToSkip);
    }

    @Override
    public void init(DataFormatContext ctx) throws Exception {
        super.init(ctx);

        LOG.debug("Initialize OPCPackage for input file: {}", excelInputFile);
        // PackageAccess.READ opens the package read-only, so the input file on disk is not written
        // back when the package is closed.
        opcPackage = OPCPackage.open(excelInputFile, PackageAccess.READ);
        Workbook workbook = new XSSFWorkbook(opcPackage);
        initDataFormatFor(workbook);
    }

    @Override
    public void destroy() throws Exception {
        // The finally block makes the parent's cleanup run even when closing the package throws.
        try {
            opcPackage.close();
        } finally {
            super.destroy();
        }
    }
}
