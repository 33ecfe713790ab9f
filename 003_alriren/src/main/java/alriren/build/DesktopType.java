package alriren.build;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A desktop component.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DesktopType", propOrder = {
    "constraints"
})
public class DesktopType {

    /**
     * The {@link alriren.build.VisitableConstraints visitor} to the element
     * defining the layout constraints of the component; effectively a wrapper
     * around visitable {@link alriren.build.BorderType border}s.
     */
    @XmlElement(type = VisitableConstraints.class)
    protected VisitableConstraints constraints;
    /**
     * The name of the component; a dot-seperated string. The name 'must'
     * be unique.
     */
    @XmlAttribute(name = "name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String name;
    /**
     * Background color as HTML hex code (e.g. '#0066cc') or css term (e.g. 'red');
     * applies to all areas of the component where background color makes sense.
     */
    @XmlAttribute(name = "background")
    protected String background;

    /**
     * Gets the value of the constraints property.
     * 
     * @return
     *     possible object is
     *     {@link ConstraintsType }
     *     
     */
    public ConstraintsType getConstraints() {
        // The getter exposes the visitable subtype through its supertype.
        return constraints;
    }

    /**
     * Sets the value of the constraints property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConstraintsType }
     *     
     */
    public void setConstraints(ConstraintsType value) {
        // The setter casts to VisitableConstraints, so passing a plain ConstraintsType throws
        // ClassCastException; null is accepted.
        this.constraints = (VisitableConstraints) value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        // This name is declared as an XML ID, so JAXB treats it as unique within the document.
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the background property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBackground() {
        // The colour is returned as raw text; nothing in this type parses or validates it.
        return background;
    }

    /**
     * Sets the value of the background property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBackground(String value) {
        this.background = value;
    }
}
