package form;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewPanel;

/**
 * A mask of a form view as a printable form: one PDF page per row, the mask showing the row,
 * framed by the page panel the mask's tab names (XCNF_TAB.PANE_PARAMS), if any.
 */
public class FormMaskPane {

    private static final Logger LOGGER = LoggerFactory.getLogger(FormMaskPane.class);

    private static final float MARGIN = 36f;

    /**
     * A page panel of a form: frames the mask of a row, e.g. with a title and a footer.
     */
    public interface Page {
        void setMask(IViewPanel panel, int row, JComponent mask);
    }

    private final IViewPanel myPanel;
    private final JComponent myMask;
    private final String myPageClass;

    public FormMaskPane(IViewPanel panel, JComponent mask, String pageClass) {
        myPanel = panel;
        myMask = mask;
        // A blank class name counts as none, so the plain page is used.
        myPageClass = pageClass == null || pageClass.trim().isEmpty() ? null : pageClass.trim();
    }

    /**
     * writes the form as PDF, one page per row
     * @param allRows all rows of the view, else the selected ones
     * @param target the PDF file; null: a temporary file that is opened for the user
     * @return the PDF file
     */
    public Path doPdf(boolean allRows, Path target) throws Exception {
        // These are view indexes of the table, not model indexes.
        int[] rows = allRows ? allRows() : myPanel.getJTable().getSelectedRows();
        Path file = target != null ? target : Files.createTempFile("Formular-", ".pdf");
        // Putting the mask on a page takes it from its parent, so the parent is kept to put it
        // back in finally.
        Container parent = myMask.getParent();
        Document document = new Document(PageSize.A4);
        try (OutputStream out = Files.newOutputStream(file)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            // Writes at least one page. With no rows the page gets row -1 and the mask as it
            // currently shows.
            for (int i = 0; i < Math.max(1, rows.length); i++) {
                if (rows.length > 0) {
                    // Selecting the row makes the mask show it.
                    myPanel.setRowSelection(rows[i]);
                }
                // The Page reads the model, so the view index is converted.
                int row = rows.length > 0 ? myPanel.getJTable().convertRowIndexToModel(rows[i]) : -1;
                // document.open() has already begun the first page.
                if (i > 0) {
                    document.newPage();
                }
                printPage(writer.getDirectContent(), makePage(row));
            }
            document.close();
        } finally {
            // A viewport takes the mask back through setView. Other parents get it added again.
            if (parent instanceof JViewport) {
                ((JViewport) parent).setView(myMask);
            } else if (parent != null) {
                parent.add(myMask);
            }
            // Printing changed the selection. Every printed row ends selected, which with allRows
            // is all rows.
            for (int row : rows) {
                myPanel.getJTable().addRowSelectionInterval(row, row);
            }
        }
        LOGGER.info("PDF {} written, {} pages", file, Math.max(1, rows.length));
        if (target == null) {
            show(file);
        }
        return file;
    }

    private int[] allRows() {
        int[] rows = new int[myPanel.getJTable().getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        return rows;
    }

    private JComponent makePage(int row) throws ReflectiveOperationException {
        if (myPageClass == null) {
            JPanel page = new JPanel(new java.awt.BorderLayout());
            page.add(myMask);
            return page;
        }
        // The class needs a public no-arg constructor, must implement Page and must be a
        // JComponent. Otherwise a cast fails.
        Page page = (Page) Class.forName(myPageClass).getDeclaredConstructor().newInstance();
        page.setMask(myPanel, row, myMask);
        return (JComponent) page;
    }

    /**
     * paints the page scaled to the width of the PDF page, at its top
     */
    private static void printPage(PdfContentByte cb, JComponent page) {
        Dimension size = page.getPreferredSize();
        // some room, as the PDF glyphs may come out a little wider than the screen font measures
        size.width += size.width / 10;
        page.setSize(size);
        // The page is never shown on screen, so each container is laid out explicitly, down the
        // whole tree.
        layout(page);
        float width = PageSize.A4.getWidth();
        float height = PageSize.A4.getHeight();
        // Never enlarges. An A4 width of 595 pt less 2 × 36 pt leaves 523 pt, so a 1046 px page is
        // drawn at 0.5.
        double scale = Math.min(1.0, (width - 2 * MARGIN) / size.width);
        Graphics2D g = cb.createGraphicsShapes(width, height);
        try {
            // Graphics2D has its origin at the top left, so this places the page at the top
            // margin.
            g.translate(MARGIN, MARGIN);
            g.scale(scale, scale);
            page.printAll(g);
        } finally {
            g.dispose();
        }
    }

    private static void layout(Component c) {
        if (c instanceof Container) {
            ((Container) c).doLayout();
            for (Component child : ((Container) c).getComponents()) {
                layout(child);
            }
        }
    }

    private static void show(Path file) {
        try {
            // If the desktop cannot open the file, or opening throws, a dialog names the file
            // instead.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(file.toFile());
                return;
            }
        } catch (Exception exc) {
            LOGGER.warn("PDF {} cannot be opened", file, exc);
        }
        JOptionPane.showMessageDialog(Global.getMainFrame(), "Das Formular wurde erstellt:\n" + file, "PDF",
                JOptionPane.INFORMATION_MESSAGE);
    }
}
