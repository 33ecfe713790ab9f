/*
 * Frames a form mask as one PDF page: a bold title with the row's data source on the right, the
 * mask in the centre and myBottomLeft as footer. FormMaskPane creates it by reflection through the
 * no-argument constructor and then calls setMask.
 */
package was;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import form.FormMaskPane;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;

/**
 * The page of field 1 of the Fl-physiography protocol: title with the data source of the row,
 * the mask, and a footer with the text of myBottomLeft.
 */
public class FlFeld1PanelBw extends JPanel implements FormMaskPane.Page {
    private static final long serialVersionUID = 1L;

    /**
     * Read only in setMask, so a subclass must set the footer text before that call.
     */
    protected String myBottomLeft = "";

    public FlFeld1PanelBw() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    }

    /**
     * Subclasses can override this to read the data source from another column.
     */
    protected String getDatenQuelleColumn() {
        return "DATENQUELLE";
    }

    @Override
    public void setMask(IViewPanel panel, int row, JComponent mask) {
        IViewModel model = panel.getViewModel();
        int column = model.findColumn(getDatenQuelleColumn());
        // Row -1 (nothing selected) or a missing column leaves the data source empty.
        Object quelle = row < 0 || column < 0 ? null : model.getValueAt(row, column);
        JPanel head = new JPanel(new BorderLayout());
        JLabel title = new JLabel("Fließgewässer-Physiografieprotokoll – Feld 1");
        title.setFont(title.getFont().deriveFont(Font.BOLD, 16f));
        head.add(title, BorderLayout.CENTER);
        head.add(new JLabel("Datenquelle: " + (quelle == null ? "" : quelle)), BorderLayout.EAST);
        head.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
        add(head, BorderLayout.NORTH);
        // Adding the mask takes it from its previous parent; FormMaskPane puts it back after
        // printing.
        add(mask, BorderLayout.CENTER);
        add(new JLabel(myBottomLeft), BorderLayout.SOUTH);
    }
}
