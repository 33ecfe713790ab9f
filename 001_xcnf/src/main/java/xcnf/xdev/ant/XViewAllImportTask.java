/*
 * Imports complete view definitions: like ViewImportTask, but with XcnfImport, and with export
 * profile and full mode switched on for every resource.
 */
package xcnf.xdev.ant;

import java.io.IOException;

import org.springframework.core.io.Resource;

import xcnf.xdev.view.XcnfImport;

public final class XViewAllImportTask extends AbstractImportTask {

    @Override
    protected void importTransactional() throws IOException {
        final XcnfImport importer = new XcnfImport(viewContext);
        importer.setExpProfile(true);
        for (Resource xcnfViewDefinition : getResouresToImport()) {
            try {
                importer.setResource(xcnfViewDefinition);
                importer.setFull(true);
                importer.doHeadlessImport();
            } catch (Exception e) {
                // Wrapping as IOException makes the base class roll back the whole transaction.
                throw new IOException(e);
            }
        }
    }

}
