package xcnf.xdev.diff;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.xml.bind.JAXBElement;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ViewModelGenerators;
import xcnf.swing.XJButton;
import xcnf.util.FileTools;
import xcnf.xml.xde.imports.AbstractRowImporter;
import xcnf.xml.xde.imports.ViewDataImport;
import xcnf.xml.xde.imports.ViewDataImports;

/**
 * Command panel of a diff view "VIEW-diff": "Vergleichen" compares the rows of VIEW in this
 * database (SRC_) with the rows of VIEW in an XDE file or view file written by "XDE-Export"
 * (DST_), e.g. of another database.
 */
public class CmdPanelDiff extends AbstractCmdPanel {

    /**
     * The button compares on demand; the view shows the paired rows only after a compare.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public void init() {
        final JButton compareButton = new XJButton("Vergleichen");
        compareButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                final String viewName = getSourceView();
                // The suggested file name is VIEW.xde, e.g. "ORDERS.xde" for the diff view
                // "ORDERS-diff". A null name ends the action without comparing.
                final String fileName = FileTools.retrieveXDEImportFileName(viewName + ".xde", getViewContext());
                if (fileName == null) {
                    return;
                }
                try {
                    // This runs inside the button action, so the count dialog appears only after
                    // both sides are read and compared.
                    final int different = compare(Paths.get(fileName));
                    JOptionPane.showMessageDialog(CmdPanelDiff.this, different + " Zeile(n) mit Unterschieden", "Vergleich",
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception exc) {
                    // Any failure while reading the file or comparing is reported here and never
                    // thrown out of the listener.
                    Global.err("Der Vergleich mit " + fileName + " ist fehlgeschlagen.", exc);
                }
            }
        });
        add(compareButton);
    }

    /** the compared view: the name of the diff view without "-diff" */
    String getSourceView() {
        final String name = myViewPanel.getViewDesc().viewName;
        // "ORDERS-diff" gives "ORDERS"; a name without the suffix is used as it is.
        return name.endsWith("-diff") ? name.substring(0, name.length() - "-diff".length()) : name;
    }

    /**
     * Compares the rows of the view with those of the file (.xml: a view file, else an XDE zip).
     *
     * @return the number of rows with differences
     */
    int compare(Path file) throws Exception {
        final String viewName = getSourceView();
        final RowCollector dst = new RowCollector(viewName);
        final ViewDataImport viewDataImport = new ViewDataImport(dst);
        final String name = file.getFileName().toString();
        // The extension test ignores case, so ".XML" counts too. Cutting the 4 characters of
        // ".xml" gives the base name that is read from the parent folder, e.g. "dir/ORDERS.xml"
        // gives dir and "ORDERS".
        if (name.toLowerCase().endsWith(".xml")) {
            viewDataImport.read(file.getParent(), name.substring(0, name.length() - 4));
        } else {
            ViewDataImports.xdeImportFromZip(file, viewDataImport);
        }
        final IViewModel srcModel = ViewModelGenerators.generateViewModel(getViewContext(), viewName, false);
        final List<Map<String, Object>> src = new ArrayList<>();
        for (int i = 0; i < srcModel.getRowCount(); i++) {
            // Source rows are keyed by column name, like the rows of the file, so both sides are
            // looked up by the same names.
            final Map<String, Object> row = new LinkedHashMap<>();
            for (int k = 0; k < srcModel.getColumnCount(); k++) {
                row.put(srcModel.getColumnName(k), srcModel.getValueAt(i, k));
            }
            src.add(row);
        }
        // The panel of this view must be a CmpViewPanel, or the cast fails.
        return ((CmpViewPanel) myViewPanel).compare(src, dst.rows);
    }

    /** keeps the rows of one view of the file, writes nothing */
    private static final class RowCollector extends AbstractRowImporter {
        private final String viewName;
        final List<Map<String, Object>> rows = new ArrayList<>();

        RowCollector(String viewName) {
            super(null);
            this.viewName = viewName;
        }

        @Override
        public void handleElement(JAXBElement<DataType> element) {
            // The file may hold several views; rows of other views are dropped.
            if (viewName.equals(getViewName())) {
                rows.add(buildDataMap(element));
            }
        }
    }
}
