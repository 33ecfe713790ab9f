/**
 * JAXB classes of the view-data export: one ViewMetadataType element, then one DataType element
 * per row, in the namespace of ObjectFactory.
 */
@XmlSchema(namespace = "urn:xcnf:viewexport:1.0", elementFormDefault = XmlNsForm.QUALIFIED)
package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
