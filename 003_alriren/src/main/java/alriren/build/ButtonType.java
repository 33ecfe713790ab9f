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
 * Buttons show a button label, an icon and trigger an action.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ButtonType", propOrder = {
    "constraints"
})
public class ButtonType {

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
     * The action to execute upon button click.
     */
    @XmlAttribute(name = "action")
    protected String action;
    /**
     * An URL pointing to an image that represents the button (graphically) or
     * 'null'.
     */
    @XmlAttribute(name = "icon")
    protected String icon;
    /**
     * An URL pointing to an image shown when the pointer is over the button
     * or 'null'.
     */
    @XmlAttribute(name = "rollover-icon")
    protected String rolloverIcon;
    /**
     * The button label or 'null'. Use only if you don't intend to localize
     * the label.
     */
    @XmlAttribute(name = "text")
    protected String text;
    /**
     * HTML-like tooltip text.
     */
    @XmlAttribute(name = "tooltip")
    protected String tooltip;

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
     * Gets the value of the action property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAction() {
        // The action name is stored unresolved.
        return action;
    }

    /**
     * Sets the value of the action property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAction(String value) {
        this.action = value;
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
        // The icon is stored as an unchecked string.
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

    /**
     * Gets the value of the rolloverIcon property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRolloverIcon() {
        // The rollover icon is stored as an unchecked string.
        return rolloverIcon;
    }

    /**
     * Sets the value of the rolloverIcon property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRolloverIcon(String value) {
        this.rolloverIcon = value;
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
        // The text is stored as given; ${...} expressions are expanded only by the builder's
        // ensure().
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
     * Gets the value of the tooltip property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * Sets the value of the tooltip property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTooltip(String value) {
        this.tooltip = value;
    }
}
