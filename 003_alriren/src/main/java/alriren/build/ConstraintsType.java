package alriren.build;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Layout constraints of a component.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConstraintsType", propOrder = {
    "border"
})
public class ConstraintsType {

    /**
     * Border decoration for components.
     */
    @XmlElement(required = true, type = VisitableBorder.class)
    protected VisitableBorder border;

    /**
     * Gets the value of the border property.
     * 
     * @return
     *     possible object is
     *     {@link BorderType }
     *     
     */
    public BorderType getBorder() {
        return border;
    }

    /**
     * Sets the value of the border property.
     * 
     * @param value
     *     allowed object is
     *     {@link BorderType }
     *     
     */
    public void setBorder(BorderType value) {
        // The setter casts to VisitableBorder, so passing a plain BorderType throws
        // ClassCastException; null is accepted.
        this.border = (VisitableBorder) value;
    }
}
