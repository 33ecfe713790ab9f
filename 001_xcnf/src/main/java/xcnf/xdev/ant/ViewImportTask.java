/*
 * Imports view definitions one resource at a time with a single ViewImport, with export profile
 * and full mode switched off.
 */
package xcnf.xdev.ant;

import java.io.IOException;

import org.springframework.core.io.Resource;

import xcnf.xdev.view.ViewImport;

public final class ViewImportTask extends AbstractImportTask {

    @Override
    protected void importTransactional() throws IOException {
        final ViewImport importer = new ViewImport(viewContext);
        importer.setExpProfile(false);
        for (Resource xcnfViewDefinition : getResouresToImport()) {
            try {
                importer.setResource(xcnfViewDefinition);
                importer.setFull(false);
                importer.doHeadlessImport();
            } catch (Exception e) {
                // Any failure is wrapped as IOException so the base class rolls back the whole
                // transaction.
                throw new IOException(e);
            }
        }
    }
}
