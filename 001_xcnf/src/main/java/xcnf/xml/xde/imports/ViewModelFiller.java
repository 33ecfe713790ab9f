package xcnf.xml.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.springframework.core.io.Resource;

import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewDesc;
import xcnf.cnfViewPackage.ViewCache;
import xcnf.xml.XMLElementHandler;

/**
 * Writes the rows of each file into the view named by the file: a row with the key of a present
 * row replaces its values, any other row is inserted. A view that is not defined is refused. After
 * the rows of a view file (VIEW_NAME.xml) are saved, the files of its detail views lying beside it
 * are imported the same way; the rows of a view are taken from one file only.
 */
public class ViewModelFiller extends AbstractRowImporter {

    /** the views imported so far, with the file they came from */
    private final Map<String, Resource> importedViews;
    private Resource importData;
    private boolean skipView;

    public ViewModelFiller(ViewContext ctx) {
        this(ctx, new HashMap<>());
    }

    /**
     * The map is shared with the fillers made for detail views, so a view is imported only once in
     * the whole tree of details.
     */
    private ViewModelFiller(ViewContext ctx, Map<String, Resource> importedViews) {
        super(ctx);
        this.importedViews = importedViews;
    }

    @Override
    public void startNewView(String viewName, JAXBElement<ViewMetadataType> viewMetadata, Resource importData) throws IOException {
        super.startNewView(viewName, viewMetadata, importData);
        this.importData = importData;
        // putIfAbsent keeps the first file of a view; the same file may start it again, as a file
        // of several views does, but another file is skipped.
        final Resource importedFrom = importedViews.putIfAbsent(viewName, importData);
        skipView = importedFrom != null && !importedFrom.equals(importData);
        if (!skipView) {
            openViewModel();
        }
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        if (!skipView) {
            fillRow(buildDataMap(element));
        }
    }

    boolean isSkipView() {
        return skipView;
    }

    @Override
    void finishView() throws IOException {
        if (skipView) {
            return;
        }
        final ViewDesc viewDesc = getViewModel().getViewDesc();
        super.finishView();
        // details lie beside a file of one view only (VIEW_NAME.xml)
        if (!(getViewName() + ".xml").equals(importData.getFilename())) {
            return;
        }
        final LinkDesc[] linkDescs = getViewContext().getInstance(ViewCache.class).makeLinkDescs(getViewName(), viewDesc.linkMask);
        for (final LinkDesc linkDesc : linkDescs) {
            final Resource detailData = importData.createRelative(linkDesc.detailView + ".xml");
            // A detail already imported, or without a file, is not read; this also stops views
            // that link to each other from being read in a loop.
            if (!importedViews.containsKey(linkDesc.detailView) && detailData.exists()) {
                // The new filler shares importedViews, so the details of this detail are imported
                // the same way in turn.
                new ViewDataImport(new ViewModelFiller(getViewContext(), importedViews)).read(detailData, linkDesc.detailView);
            }
        }
    }
}
