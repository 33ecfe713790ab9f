package xcnf.importPackage;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The data file (.data) of a generated view class: the row and column count, then the values
 * row by row, as serialized Java objects.
 */
public final class DataExportImport {

    private DataExportImport() {
    }

    public static void exportData(String fileName, int rowCount, int columnCount, Object[][] data) throws IOException {
        // A reader must take two ints, then rowCount * columnCount objects row by row. Each value
        // must be serializable or null, and data needs at least rowCount rows of columnCount
        // values.
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(fileName))))) {
            out.writeInt(rowCount);
            out.writeInt(columnCount);
            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {
                    out.writeObject(data[row][column]);
                }
            }
        }
    }
}
