package xcnf.xml.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;

import javax.xml.bind.JAXBElement;

import org.springframework.core.io.Resource;

import xcnf.xml.XMLElementHandler;

/**
 * Takes the rows of the view files that a ViewDataImport reads: startNewView once per file, then
 * handleElement once per row.
 */
public interface RowImporter extends XMLElementHandler<DataType> {

    /**
     * Called for each viewMetadata element, before the rows that follow it; viewName is the file's
     * name when the metadata names no view.
     */
    void startNewView(String viewName, JAXBElement<ViewMetadataType> viewMetadata, Resource importData) throws IOException;

}
