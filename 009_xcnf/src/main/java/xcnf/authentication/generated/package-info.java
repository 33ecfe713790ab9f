/**
 * Puts this package's JAXB types and elements in the urn:xcnf:auth:1.0 namespace.
 */
@XmlSchema(namespace = "urn:xcnf:auth:1.0")
package xcnf.authentication.generated;

import javax.xml.bind.annotation.XmlSchema;
