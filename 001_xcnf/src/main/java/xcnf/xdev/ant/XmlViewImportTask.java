/*
 * Imports XML view definitions with one XmlViewImport per run, after enabling the ViewCache of the
 * view context.
 */
package xcnf.xdev.ant;

import java.io.IOException;

import org.springframework.core.io.Resource;

import xcnf.cnfViewPackage.ViewCache;
import xcnf.xdev.view.XmlViewImport;

public final class XmlViewImportTask extends AbstractImportTask {

    @Override
    protected void importTransactional() throws IOException {
        try {
            importWithViewCacheEnabled();
        } finally {
            // The cache is enabled again even if the import throws, so it stays enabled whatever
            // the outcome.
            viewContext.getInstance(ViewCache.class).setEnabled(true);
        }
    }

    private void importWithViewCacheEnabled() throws IOException {
        // Enabled before the importer is created, so the whole import runs with the cache on.
        viewContext.getInstance(ViewCache.class).setEnabled(true);
        final XmlViewImport importer = new XmlViewImport(viewContext);
        for (Resource xcnfViewDefinition : getResouresToImport()) {
            try {
                importer.setResource(xcnfViewDefinition);
                importer.doHeadlessImport();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

}
