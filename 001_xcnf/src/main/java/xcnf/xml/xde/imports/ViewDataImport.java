/*
 * Streams a view file with StAX and unmarshals its viewMetadata and data elements one by one
 * through a single JAXB unmarshaller per read. A metadata element finishes the previous view and
 * starts the next one on the RowImporter, and each data element goes to handleElement. A data
 * element before any metadata is refused. After the end of the file the last view is finished, and
 * any read, parse or handler failure leaves as an ImportException.
 */
package xcnf.xml.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ObjectFactory;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import xcnf.xml.XMLElementHandler;

/**
 * Reads view files (VIEW_NAME.xml: the view's metadata, then one data element per row; a file may
 * hold several views, each with its metadata) element by element and hands them to a RowImporter.
 */
public class ViewDataImport {
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewDataImport.class);

    /**
     * Built on first use by the synchronized getJaxbContext, so two threads reading at once still
     * create only one context, which every instance then shares.
     */
    private static JAXBContext jaxbContext;

    private final RowImporter importer;

    public ViewDataImport(RowImporter importer) {
        this.importer = importer;
    }

    /**
     * Reads dir/viewName.xml.
     */
    public void read(Path dir, String viewName) throws ImportException {
        read(new FileSystemResource(dir.resolve(viewName + ".xml")), viewName);
    }

    /**
     * Reads a view file; viewName is the view of a file without view name in its metadata.
     */
    public void read(Resource importData, String viewName) throws ImportException {
        LOGGER.debug("import view data of {} from {}", viewName, importData);
        try (InputStream in = importData.getInputStream()) {
            final XMLInputFactory factory = XMLInputFactory.newFactory();
            // With DTD support and external entities switched off, a DOCTYPE in the file is not
            // processed and no outside entity is fetched while parsing.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            final XMLStreamReader reader = factory.createXMLStreamReader(in);
            // Unmarshallers are not thread-safe, so each read makes its own from the shared
            // context.
            final Unmarshaller unmarshaller = getJaxbContext().createUnmarshaller();
            boolean viewStarted = false;
            // unmarshal leaves the reader on the event after the element it consumed, so next() is
            // called only for other events; advancing after an unmarshal could step over a data
            // element that follows directly.
            while (reader.hasNext()) {
                if (reader.getEventType() == XMLStreamConstants.START_ELEMENT && "viewMetadata".equals(reader.getLocalName())) {
                    final JAXBElement<ViewMetadataType> metadata = unmarshaller.unmarshal(reader, ViewMetadataType.class);
                    // Only an AbstractRowImporter is finished. For a file holding views A then B,
                    // A is finished when B's metadata arrives.
                    if (viewStarted && importer instanceof AbstractRowImporter) {
                        ((AbstractRowImporter) importer).finishView();
                    }
                    // a file of several views names each in its metadata
                    final String name = metadata.getValue().getViewName();
                    importer.startNewView(name == null ? viewName : name, metadata, importData);
                    viewStarted = true;
                } else if (reader.getEventType() == XMLStreamConstants.START_ELEMENT && "data".equals(reader.getLocalName())) {
                    if (!viewStarted) {
                        throw new ImportException("Die Datei " + importData.getDescription() + " enthält keine Metadaten der View.", null);
                    }
                    // a cancelled import stops between rows
                    if (Thread.currentThread().isInterrupted()) {
                        // isInterrupted leaves the thread's flag set, so callers further up still
                        // see the interruption.
                        throw new ImportException(new InterruptedException());
                    }
                    final JAXBElement<DataType> row = unmarshaller.unmarshal(reader, DataType.class);
                    importer.handleElement(row);
                } else {
                    reader.next();
                }
            }
            // Closing the StAX reader does not close the stream; the try-with-resources closes it.
            reader.close();
            // The last view of a file has no following metadata to finish it, so that happens
            // here.
            if (importer instanceof AbstractRowImporter) {
                ((AbstractRowImporter) importer).finishView();
            }
        } catch (ImportException exc) {
            // ImportException is itself an IOException; catching it first keeps the clause below
            // from wrapping it a second time.
            throw exc;
        } catch (IOException | XMLStreamException | JAXBException | XMLElementHandler.XMLHandlingException exc) {
            throw new ImportException(exc);
        }
    }

    private static synchronized JAXBContext getJaxbContext() throws JAXBException {
        if (jaxbContext == null) {
            jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
        }
        return jaxbContext;
    }

    /**
     * A view file that cannot be read or whose rows cannot be imported.
     */
    public static class ImportException extends IOException {
        private static final long serialVersionUID = 1L;

        public ImportException(Throwable cause) {
            super(cause);
        }

        public ImportException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
