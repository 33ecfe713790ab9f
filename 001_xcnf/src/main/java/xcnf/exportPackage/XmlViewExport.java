package xcnf.exportPackage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.LinkDesc;
import xcnf.cnfViewPackage.ViewCache;
import xcnf.xml.xde.export.ExportConfig;
import xcnf.xml.xde.export.ViewDataExport;

/**
 * Writes the definition of a view to DIR/VIEW_NAME.xml: its row of the view list and, along the
 * links of the view list and of their details, its rows of the definition views, in the view-data
 * format (one metadata element before the rows of each view).
 */
public class XmlViewExport {

    private String dir;

    public void setDir(String dir) {
        this.dir = dir;
    }

    /**
     * @param viewListPanel the panel of the view list (XViewFrame)
     * @param row the row of the view in its model
     */
    public void exportXML(String viewName, IViewPanel viewListPanel, int row) throws Exception {
        final ExportConfig config = new ExportConfig(viewName);
        final Set<String> views = new HashSet<>();
        // The view list itself counts as visited, so links back to it are not followed.
        views.add(viewListPanel.getViewDesc().viewName);
        addLinks(config, viewListPanel.getLinkDescs(), views, viewListPanel.getViewContext().getInstance(ViewCache.class));
        final Path target = Paths.get(dir);
        // Missing directories are created, and an existing one is accepted. setDir must have been
        // called before.
        Files.createDirectories(target);
        // Only the given row of the view list is exported. Detail rows follow from the links added
        // to config.
        ViewDataExport.exportToFile(viewListPanel.getViewModel(), new int[]{row}, config, target.resolve(viewName + ".xml"));
    }

    /**
     * Follows the links, and the links of their details, to each view once.
     */
    private static void addLinks(ExportConfig config, LinkDesc[] linkDescs, Set<String> views, ViewCache viewCache) {
        for (final LinkDesc linkDesc : linkDescs) {
            // Set.add returns false for a view already reached, so each view is exported once.
            // Cyclic links end here, and a view reached by two links appears only under the first.
            if (views.add(linkDesc.detailView)) {
                final ExportConfig detail = new ExportConfig(linkDesc.linkName);
                config.addLinks(detail);
                addLinks(detail, viewCache.makeLinkDescs(linkDesc.detailView, 0), views, viewCache);
            }
        }
    }
}
