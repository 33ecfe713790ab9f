/*
 * Holds one HSSF workbook and the file it goes to; Exporters adds sheets to workbook directly and
 * calls write.
 */
package xcnf.exportPackage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * An Excel workbook being written by Exporters, one sheet per export.
 */
public class XlsExport {

    private final String filePath;
    final HSSFWorkbook workbook = new HSSFWorkbook();

    XlsExport(String filePath) {
        this.filePath = filePath;
    }

    String getFilePath() {
        return filePath;
    }

    /**
     * Replaces any existing file, then closes the workbook.
     */
    void write() throws IOException {
        try (OutputStream out = Files.newOutputStream(Paths.get(filePath))) {
            workbook.write(out);
        }
        workbook.close();
    }
}
