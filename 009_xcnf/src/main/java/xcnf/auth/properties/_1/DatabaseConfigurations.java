package xcnf.auth.properties._1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for databaseConfigurations complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="databaseConfigurations">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:xcnf:auth:properties:1.0}databaseConfiguration" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseConfigurations", propOrder = {
    "databaseConfiguration"
})
public class DatabaseConfigurations {

    // Null until first access or unmarshalling; use getDatabaseConfiguration so an absent list
    // reads as empty.
    protected List<DatabaseConfiguration> databaseConfiguration;

    /**
     * Gets the value of the databaseConfiguration property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the databaseConfiguration property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDatabaseConfiguration().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DatabaseConfiguration }
     * 
     * 
     */
    public List<DatabaseConfiguration> getDatabaseConfiguration() {
        // Lazy creation ensures a document with zero databaseConfiguration elements still returns
        // an empty list rather than null.
        if (databaseConfiguration == null) {
            databaseConfiguration = new ArrayList<DatabaseConfiguration>();
        }
        // The returned list is the stored one, so adds and removes change what is marshalled.
        return this.databaseConfiguration;
    }

}
