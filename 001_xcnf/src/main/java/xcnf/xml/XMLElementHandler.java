package xcnf.xml;

import javax.xml.bind.JAXBElement;

/**
 * Receives the elements of an XML document one at a time while it is unmarshalled as a stream.
 */
public interface XMLElementHandler<T> {

    /**
     * Called once per element, in document order; throwing XMLHandlingException ends the reading
     * of the whole document.
     */
    void handleElement(JAXBElement<T> element) throws XMLHandlingException;

    /**
     * Stops reading the document; the reader passes it on with its cause.
     */
    static class XMLHandlingException extends Exception {
        private static final long serialVersionUID = 1L;

        public XMLHandlingException(String message) {
            super(message);
        }

        public XMLHandlingException(Throwable cause) {
            super(cause);
        }
    }
}
