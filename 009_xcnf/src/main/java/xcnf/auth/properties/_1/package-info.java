/**
 * Puts this package's JAXB types and elements in the urn:xcnf:auth:properties:1.0 namespace.
 */
@XmlSchema(namespace = "urn:xcnf:auth:properties:1.0")
package xcnf.auth.properties._1;

import javax.xml.bind.annotation.XmlSchema;
