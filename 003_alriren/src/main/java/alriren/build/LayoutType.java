package alriren.build;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The layout of a panel.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LayoutType")
public class LayoutType {

    /**
     * Specifies the layout manager to use for the panel.
     */
    @XmlAttribute(name = "manager")
    protected String manager;

    /**
     * Gets the value of the manager property.
     * 
     * @return
     *     possible object is
     *     {@link String }; 'BorderLayout' if unset
     *     
     */
    public String getManager() {
        // An absent manager attribute means BorderLayout, so callers never receive null.
        if (manager == null) {
            return "BorderLayout";
        } else {
            return manager;
        }
    }

    /**
     * Sets the value of the manager property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setManager(String value) {
        this.manager = value;
    }
}
