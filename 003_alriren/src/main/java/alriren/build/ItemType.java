package alriren.build;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Items are selectable elements of menus.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemType")
public class ItemType {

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
     * The action to execute upon component selection. Must refer to an
     * existing 'action' instance. If the end user selects the action, the
     * action will be executed.
     */
    @XmlAttribute(name = "action")
    protected String action;
    /**
     * The item label. Normally, the label should be localized,
     * so rather specify a string property or injected value using
     * the pattern '${42}'.
     */
    @XmlAttribute(name = "text")
    protected String text;
    /**
     * Specifies the icon (URL) to be shown by the item element or 'null'.
     */
    @XmlAttribute(name = "icon")
    protected String icon;
    /**
     * Character code of the mnemonic.
     */
    @XmlAttribute(name = "mnemonic")
    protected String mnemonic;
    /**
     * The keystroke for the item action. Use the KeyStroke.getKeyStroke(String) syntax,
     * e.g. 'ctrl DELETE' or 'ctrl A'.
     */
    @XmlAttribute(name = "accelerator")
    protected String accelerator;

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
        // The name is stored as given; the CollapsedStringAdapter only takes effect during
        // unmarshalling.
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
     * Gets the value of the mnemonic property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMnemonic() {
        // The mnemonic is kept as raw text; nothing in this type converts it to a key code.
        return mnemonic;
    }

    /**
     * Sets the value of the mnemonic property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMnemonic(String value) {
        this.mnemonic = value;
    }

    /**
     * Gets the value of the accelerator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccelerator() {
        // The accelerator is kept as text and is not checked against any keystroke syntax here.
        return accelerator;
    }

    /**
     * Sets the value of the accelerator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccelerator(String value) {
        this.accelerator = value;
    }
}
