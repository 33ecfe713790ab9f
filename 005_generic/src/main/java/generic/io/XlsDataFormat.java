/*
 * Reads an xls spreadsheet for the shared Excel format code. init lets the parent set up first,
 * opens the input file as an NPOIFSFileSystem, wraps its root in an HSSFWorkbook and passes that
 * workbook to initDataFormatFor. destroy must come after init, because it closes the file system
 * opened there.
 */
package generic.io;

import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ExcelDataFormat} implementation for xls files that reads
 * a {@link org.apache.poi.ss.usermodel.Workbook} through an
 * {@link NPOIFSFileSystem} and {@link HSSFWorkbook}.
 */
public final class XlsDataFormat extends ExcelDataFormat {

    private static final Logger LOG = LoggerFactory.getLogger(XlsDataFormat.class);
    private NPOIFSFileSystem npoiFSFileSystem;

    public XlsDataFormat(File xlsxInputFile) {
        super(xlsxInputFile);
    }

    public XlsDataFormat(File xlsxInputFile, int rowsToSkip) {
        super(xlsxInputFile, rowsToSkip);
    }

    @Override
    public void init(DataFormatContext ctx) throws Exception {
        super.init(ctx);

        LOG.debug("Initialize NPOIFSFileSystem for input file: {}", excelInputFile);
        npoiFSFileSystem = new NPOIFSFileSystem(excelInputFile);
        // The false flag asks POI not to keep the file-system nodes it does not parse, so only
        // workbook data is loaded.
        Workbook workbook = new HSSFWorkbook(npoiFSFileSystem.getRoot(), false);
        initDataFormatFor(workbook);
    }

    @Override
    public void destroy() throws Exception {
        // The finally block makes the parent's cleanup run even when closing the file system
        // throws.
        try {
            npoiFSFileSystem.close();
        } finally {
            super.destroy();
        }
    }
}
