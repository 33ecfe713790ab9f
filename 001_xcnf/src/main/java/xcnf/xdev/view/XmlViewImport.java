/*
 * Imports view definition rows from an XML file into their definition views, either after asking
 * the user for the file or headless from a resource set beforehand. doImport asks for the path,
 * makes it the resource and runs doHeadlessImportTransactional in a cancellable background worker.
 * doHeadlessImport reads the resource through a ViewDataImport that hands each row to a new
 * DefinitionImporter, which writes it with fillRow. When renumberButtons is set, XButton rows get
 * PANE_POS values that continue after the highest position already stored for their APP_NAME.
 */
package xcnf.xdev.view;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import com.google.common.io.Files;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.importPackage.ImportFileDialog;
import xcnf.swing.SwingWorkers;
import xcnf.xml.XMLElementHandler;
import xcnf.xml.xde.imports.ViewDataImport;
import xcnf.xml.xde.imports.ViewModelFiller;

/**
 * Imports view definitions written by XmlViewExport (VIEW_NAME.xml: the rows of the view in the
 * definition views); rows with the key of a present row replace it.
 */
public class XmlViewImport extends AbstractImport {

    /**
     * Read by DefinitionImporter for each row, so it must be set before the import starts.
     */
    private boolean renumberButtons;

    public XmlViewImport(ViewContext ctx) {
        super(ctx);
    }

    /**
     * With true, imported buttons (XButton) are placed after the present buttons of their
     * application.
     */
    public void setRenumberButtons(boolean renumberButtons) {
        this.renumberButtons = renumberButtons;
    }

    /**
     * Asks for the file and imports it in the background in one transaction.
     */
    public void doImport(Frame parent) {
        final String filePath = new ImportFileDialog(parent).getImportFilePath();
        // A null path ends the import with nothing read or written.
        if (filePath == null) {
            return;
        }
        setResource(newFileSystemResource(filePath));
        try {
            SwingWorkers.doInBackgroundCancellable(new SwingWorkers.Function<Void, Void>() {
                @Override
                public Void apply(Void input) throws Exception {
                    doHeadlessImportTransactional();
                    return null;
                }
            });
        } catch (InterruptedException exc) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        } catch (Exception exc) {
            Global.err("XML-Import fehlgeschlagen", exc);
        }
    }

    @Override
    public void doHeadlessImport() throws Exception {
        final String fileName = getResource().getFilename();
        // The file name without its extension is passed on; a resource without a file name passes
        // null.
        new ViewDataImport(new DefinitionImporter(getViewContext())).read(getResource(), fileName == null ? null : Files.getNameWithoutExtension(fileName));
    }

    /**
     * Writes the rows into their views; renumbers the buttons if asked to.
     */
    private final class DefinitionImporter extends ViewModelFiller {
        /**
         * Next PANE_POS per APP_NAME for this import; a new importer is made for each
         * doHeadlessImport, so positions are counted per run.
         */
        private final Map<Object, Integer> nextPosition = new HashMap<>();

        DefinitionImporter(ViewContext ctx) {
            super(ctx);
        }

        @Override
        public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
            final Map<String, Object> dataMap = buildDataMap(element);
            if (renumberButtons && "XButton".equals(getViewName()) && dataMap.containsKey("PANE_POS")) {
                final Object appName = dataMap.get("APP_NAME");
                try {
                    // Only the first button of an application queries the table; later ones take
                    // the cached counter. For example, with a stored maximum of 4, the imported
                    // buttons get 5, 6, 7.
                    Integer position = nextPosition.get(appName);
                    if (position == null) {
                        // nvl gives 1 when the application has no buttons yet.
                        position = SqlExecutor.selectSingleValue(getViewContext(), "select nvl(max(PANE_POS), 0) + 1 from XCNF_BUTTON where APP_NAME=?",
                            Integer.class, appName);
                    }
                    dataMap.put("PANE_POS", position);
                    nextPosition.put(appName, position + 1);
                } catch (Exception exc) {
                    // Query failures are wrapped so they leave the element handler as its declared
                    // exception type.
                    throw new XMLElementHandler.XMLHandlingException(exc);
                }
            }
            fillRow(dataMap);
        }
    }
}
