/*
 * Holds a clipboard payload as two ready-made strings, one tab-separated text and one HTML table,
 * and serves whichever the receiver asks for. tableToBuffer builds both strings from a table model
 * in one pass, so a caller can hand them to the constructor.
 */
package xcnf.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.table.TableModel;

/**
* Clipboard content as plain text (tab separated) and HTML
*/
public class BasicTransferable implements Transferable {

    /**
     * The representation class is String, so getTransferData hands out the HTML text itself rather
     * than a stream or reader.
     */
    private static final DataFlavor HTML = new DataFlavor("text/html;class=java.lang.String", "HTML");

    private final String myPlain;
    private final String myHtml;

    public BasicTransferable(String plain, String html) {
        myPlain = plain;
        myHtml = html;
    }

    /**
    * append a table as tab separated lines and as an HTML table
    * @param withHeader the column names first
    */
    public static void tableToBuffer(TableModel model, StringBuilder plain, StringBuilder html, boolean withHeader) {
        int columns = model.getColumnCount();
        html.append("<table border=\"1\">\n");
        if (withHeader) {
            html.append("<tr>");
            for (int k = 0; k < columns; k++) {
                // Columns are joined by a tab put before each one but the first; every line,
                // header or row, ends with '\n'.
                plain.append(k == 0 ? "" : "\t").append(model.getColumnName(k));
                html.append("<th>").append(escape(model.getColumnName(k))).append("</th>");
            }
            plain.append('\n');
            html.append("</tr>\n");
        }
        for (int row = 0; row < model.getRowCount(); row++) {
            html.append("<tr>");
            for (int k = 0; k < columns; k++) {
                Object v = model.getValueAt(row, k);
                String s = v == null ? "" : v.toString();
                // Tabs and line breaks inside a value become spaces so they cannot shift cells or
                // rows in the plain text, e.g. "a\tb" becomes "a b"; a null value is an empty
                // cell.
                plain.append(k == 0 ? "" : "\t").append(s.replace('\t', ' ').replace('\n', ' '));
                html.append("<td>").append(escape(s)).append("</td>");
            }
            plain.append('\n');
            html.append("</tr>\n");
        }
        html.append("</table>\n");
    }

    private static String escape(String s) {
        // The ampersand is replaced first; done later it would turn the "&lt;" made for "<" into
        // "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // HTML is listed before plain text.
        return new DataFlavor[] { HTML, DataFlavor.stringFlavor };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return HTML.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (HTML.equals(flavor)) {
            return myHtml;
        }
        if (DataFlavor.stringFlavor.equals(flavor)) {
            return myPlain;
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
