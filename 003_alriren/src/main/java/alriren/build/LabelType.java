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
 * Labels show a text and an icon.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelType", propOrder = {
    "constraints"
})
public class LabelType {

    /**
     * The {@link alriren.build.VisitableConstraints visitor} to the element
     * defining the layout constraints of the component; effectively a wrapper
     * around visitable {@link alriren.build.BorderType border}s.
     */
    @XmlElement(type = VisitableConstraints.class)
    protected VisitableConstraints constraints;
    /**
     * The name of the node; a dot-seperated string. The name 'must' be unique
     * componentwise. The name is not mandatory.
     */
    @XmlAttribute(name = "name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String name;
    /**
     * The label text or 'null'.
     */
    @XmlAttribute(name = "text")
    protected String text;
    /**
     * An URL pointing to an image shown by the label or 'null'.
     */
    @XmlAttribute(name = "icon")
    protected String icon;

    /**
     * Gets the value of the constraints property.
     * 
     * @return
     *     possible object is
     *     {@link ConstraintsType }
     *     
     */
    public ConstraintsType getConstraints() {
        // The value is always a VisitableConstraints, exposed through its ConstraintsType
        // supertype.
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
        // Any ConstraintsType that is not a VisitableConstraints makes this cast throw
        // ClassCastException; null passes through.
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
        // As an xs:ID the name has its whitespace collapsed on unmarshalling, and the schema type
        // requires it to be unique within the whole document.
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
        // A value set here is stored as given; whitespace collapsing applies only to names read
        // from XML.
        this.name = value;
    }

    /**
     * Gets the value of the text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getText() {
        // Null when the attribute is absent.
        return text;
    }

    /**
     * Sets the value of the text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Gets the value of the icon property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIcon(String value) {
        this.icon = value;
    }
}
