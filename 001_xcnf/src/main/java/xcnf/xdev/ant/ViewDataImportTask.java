/*
 * Imports view data: each resource from the file or includes attribute is handed in turn to
 * ViewDataImports, within the single transaction.
 */
package xcnf.xdev.ant;

import java.io.IOException;

import org.springframework.core.io.Resource;

import xcnf.xml.xde.imports.ViewDataImports;

public final class ViewDataImportTask extends AbstractImportTask {

    @Override
    protected void importTransactional() throws IOException {
        for (Resource importData : getResouresToImport()) {
            ViewDataImports.importViewData(viewContext, importData);
        }
    }

}
