/*
 * Creates the view-export types for JAXB and wraps a ViewMetadataType or a DataType in a
 * JAXBElement named viewMetadata or data in NAMESPACE, so each can be marshalled as an element of
 * its own.
 */
package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory methods for the view-data export types and their elements viewMetadata and data.
 */
@XmlRegistry
public class ObjectFactory {

    public static final String NAMESPACE = "urn:xcnf:viewexport:1.0";

    private final static QName _ViewMetadata_QNAME = new QName(NAMESPACE, "viewMetadata");
    private final static QName _Data_QNAME = new QName(NAMESPACE, "data");

    public ObjectFactory() {
    }

    public ViewMetadataType createViewMetadataType() {
        return new ViewMetadataType();
    }

    public ViewMetadataType.Column createViewMetadataTypeColumn() {
        return new ViewMetadataType.Column();
    }

    public DataType createDataType() {
        return new DataType();
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "viewMetadata")
    public JAXBElement<ViewMetadataType> createViewMetadata(ViewMetadataType value) {
        // The null scope makes the element global rather than local to a type.
        return new JAXBElement<ViewMetadataType>(_ViewMetadata_QNAME, ViewMetadataType.class, null, value);
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "data")
    public JAXBElement<DataType> createData(DataType value) {
        return new JAXBElement<DataType>(_Data_QNAME, DataType.class, null, value);
    }

}
