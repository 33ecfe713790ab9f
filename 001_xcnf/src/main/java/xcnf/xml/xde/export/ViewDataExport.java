package xcnf.xml.xde.export;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ObjectFactory;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewDesc;
import xcnf.cnfViewPackage.ViewCache;
import xcnf.cnfViewPackage.ViewModelGenerator;

/**
 * Writes the rows of a view, and along an ExportConfig the rows of its details, into a directory:
 * one VIEW_NAME.xml per view, holding the view's metadata and one data element per row.
 */
public final class ViewDataExport {
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewDataExport.class);
    private static final ObjectFactory FACTORY = new ObjectFactory();

    /**
     * Created on first use and then shared by all exports; getJaxbContext is synchronized for that
     * reason.
     */
    private static JAXBContext jaxbContext;

    private ViewDataExport() {
    }

    /**
     * Writes all rows of the model to outDir/VIEW_NAME.xml.
     */
    public static void export(IViewModel model, Path outDir) throws IOException, ExportException {
        // A config with only the view's name follows no links.
        export(model, null, new ExportConfig(model.getViewDesc().viewName), outDir);
    }

    /**
     * Writes the given rows (null: all) and, for each link of the config, the detail rows of
     * these rows, recursively. A view reached more than once gets all its rows in one file.
     */
    public static void export(IViewModel model, int[] rows, ExportConfig config, Path outDir) throws IOException, ExportException {
        export(model, rows, config, new Output(outDir, null));
    }

    /**
     * Writes like export, but all views into one file, a metadata element before the rows of
     * each view.
     */
    public static void exportToFile(IViewModel model, int[] rows, ExportConfig config, Path file) throws IOException, ExportException {
        export(model, rows, config, new Output(null, file));
    }

    private static void export(IViewModel model, int[] rows, ExportConfig config, Output output) throws IOException, ExportException {
        try {
            output.marshaller = getJaxbContext().createMarshaller();
            // As a fragment, each marshalled element writes no document start of its own into the
            // stream that ViewFile has opened.
            output.marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            exportRows(model, rows == null ? allRows(model) : rows, config, output);
        } catch (JAXBException | XMLStreamException exc) {
            throw new ExportException(exc);
        } finally {
            // Runs on failure too, so every file opened so far gets its end element and is closed.
            output.close();
        }
    }

    private static void exportRows(IViewModel model, int[] rows, ExportConfig config, Output output)
        throws IOException, ExportException, JAXBException, XMLStreamException {
        final ViewDesc viewDesc = model.getViewDesc();
        // The file is fetched before the rows so that its metadata comes first.
        final ViewFile file = output.fileFor(model);
        LOGGER.debug("export {} rows of {}", rows.length, viewDesc.viewName);
        for (final int row : rows) {
            final DataType data = new DataType();
            // Values are written in the model's column order, the same order as the metadata
            // columns.
            for (int column = 0; column < model.getColumnCount(); column++) {
                data.getValue().add(toXmlValue(model.getValueAt(row, column)));
            }
            file.write(output.marshaller, FACTORY.createData(data));
        }
        if (config.getLinks().isEmpty()) {
            return;
        }
        final ViewContext ctx = model.getViewContext();
        final LinkDesc[] linkDescs = ctx.getInstance(ViewCache.class).makeLinkDescs(viewDesc.viewName, viewDesc.linkMask);
        for (final ExportConfig linkConfig : config.getLinks()) {
            try {
                final LinkDesc linkDesc = LinkDesc.getByName(linkDescs, linkConfig.getName());
                if (linkDesc == null) {
                    throw new ExportException("Die View " + viewDesc.viewName + " hat keine Verknüpfung " + linkConfig.getName() + ".");
                }
                // The detail model is made without rows; it is filled per master row below.
                final IViewModel detail = ViewModelGenerator.generator(ctx).viewName(linkDesc.detailView).masterModel(model, linkDesc).noData().generateViewModel();
                // With no master rows the loop below never runs, so this call still creates the
                // detail files, and those of its links, with metadata only.
                if (rows.length == 0) {
                    // without master rows the details' files are still written, empty
                    exportRows(detail, rows, linkConfig, output);
                }
                for (final int row : rows) {
                    // The detail rows of every master row go into the same file, because fileFor
                    // keys files by view name.
                    detail.setMasterRow(row);
                    detail.refresh(null);
                    exportRows(detail, allRows(detail), linkConfig, output);
                }
            } catch (IOException | ExportException | JAXBException | XMLStreamException exc) {
                // Export's own exceptions pass through unchanged; any other failure is wrapped.
                throw exc;
            } catch (Exception exc) {
                throw new ExportException(exc);
            }
        }
    }

    private static ViewMetadataType metadataOf(IViewModel model) {
        final ViewMetadataType metadata = new ViewMetadataType();
        metadata.setViewName(model.getViewDesc().viewName);
        for (int column = 0; column < model.getColumnCount(); column++) {
            final ViewMetadataType.Column columnType = new ViewMetadataType.Column();
            columnType.setName(model.getColumnDesc(column).columnName);
            metadata.getColumn().add(columnType);
        }
        return metadata;
    }

    private static int[] allRows(IViewModel model) {
        final int[] rows = new int[model.getRowCount()];
        for (int row = 0; row < rows.length; row++) {
            rows[row] = row;
        }
        return rows;
    }

    /**
     * Values in a type that has an XML schema type; dates as java.util.Date (xs:dateTime), any
     * other type as its text.
     */
    private static Object toXmlValue(Object value) {
        // These types are passed to the marshaller unchanged.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Integer || value instanceof Long
            || value instanceof Short || value instanceof Double || value instanceof Float || value instanceof BigDecimal
            || value instanceof BigInteger || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Date) {
            // A Date subclass such as java.sql.Timestamp becomes a plain Date with the same
            // milliseconds.
            return new Date(((Date) value).getTime());
        }
        // Any other type, for example an enum, is written as its toString text.
        return value.toString();
    }

    private static synchronized JAXBContext getJaxbContext() throws JAXBException {
        if (jaxbContext == null) {
            jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
        }
        return jaxbContext;
    }

    /**
     * The open files of an export: one per view in a directory, or the one file.
     */
    private static final class Output {
        private final Path dir;
        private final Path singleFile;
        private final Map<String, ViewFile> files = new LinkedHashMap<>();
        private String lastView;
        Marshaller marshaller;

        Output(Path dir, Path singleFile) {
            this.dir = dir;
            this.singleFile = singleFile;
        }

        /**
         * The file for the rows of the model, its metadata written when a file or (in the one
         * file) the view begins.
         */
        ViewFile fileFor(IViewModel model) throws IOException, XMLStreamException, JAXBException {
            final String viewName = model.getViewDesc().viewName;
            // In the single file all views share the key "", so there is only one ViewFile.
            final String key = singleFile == null ? viewName : "";
            ViewFile file = files.get(key);
            final boolean newFile = file == null;
            if (newFile) {
                file = new ViewFile(singleFile == null ? dir.resolve(viewName + ".xml") : singleFile);
                files.put(key, file);
            }
            // In the single file the metadata is repeated whenever the view differs from the one
            // written last: views A, B, A give three metadata elements. In a directory it is
            // written once per file.
            if (newFile || (singleFile != null && !viewName.equals(lastView))) {
                file.write(marshaller, FACTORY.createViewMetadata(metadataOf(model)));
            }
            lastView = viewName;
            return file;
        }

        void close() throws IOException {
            // Files are closed in the order they were opened.
            for (final ViewFile file : files.values()) {
                file.close();
            }
        }
    }

    /**
     * One open view file; closing it ends the document.
     */
    private static final class ViewFile {
        private final OutputStream out;
        private final XMLStreamWriter writer;

        ViewFile(Path path) throws IOException, XMLStreamException {
            out = Files.newOutputStream(path);
            // The writer's encoding matches the encoding declared in the document start.
            writer = XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8");
            writer.writeStartDocument("UTF-8", "1.0");
            // The root viewData uses ObjectFactory.NAMESPACE as its default namespace, so the
            // marshalled elements need no prefix.
            writer.writeStartElement("", "viewData", ObjectFactory.NAMESPACE);
            writer.writeDefaultNamespace(ObjectFactory.NAMESPACE);
        }

        void write(Marshaller marshaller, Object element) throws JAXBException, XMLStreamException {
            // Each element starts on its own line.
            writer.writeCharacters("\n");
            marshaller.marshal(element, writer);
        }

        void close() throws IOException {
            try {
                // The end element must be written before the writer is closed; the finally block
                // closes the stream even if this fails.
                writer.writeCharacters("\n");
                writer.writeEndElement();
                writer.writeEndDocument();
                writer.close();
            } catch (XMLStreamException exc) {
                throw new IOException(exc);
            } finally {
                out.close();
            }
        }
    }

    /**
     * The view data cannot be written: a link of the config is unknown, or a detail view cannot
     * be read.
     */
    public static class ExportException extends Exception {
        private static final long serialVersionUID = 1L;

        public ExportException(String message) {
            super(message);
        }

        public ExportException(Throwable cause) {
            super(cause);
        }
    }
}
