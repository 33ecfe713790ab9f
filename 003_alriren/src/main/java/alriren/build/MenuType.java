package alriren.build;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Menus hold items, separators and submenus.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuType", propOrder = {
    "content"
})
public class MenuType {

    // The element name decides which Visitable class is created. Items, submenus and separators
    // share one list, so the menu keeps their order from the document.
    @XmlElements({
        @XmlElement(name = "item", type = VisitableItem.class),
        @XmlElement(name = "menu", type = VisitableMenu.class),
        @XmlElement(name = "separator", type = VisitableSeparator.class)
    })
    protected List<Object> content;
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
     * The menu label.
     */
    @XmlAttribute(name = "text")
    protected String text;
    /**
     * Specifies the icon (URL) of a submenu or 'null'.
     */
    @XmlAttribute(name = "icon")
    protected String icon;
    /**
     * Character code of the mnemonic.
     */
    @XmlAttribute(name = "mnemonic")
    protected String mnemonic;
    /**
     * The keystroke of the menu. Use the KeyStroke.getKeyStroke(String) syntax.
     */
    @XmlAttribute(name = "accelerator")
    protected String accelerator;

    /**
     * Gets the value of the content property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VisitableItem }
     * {@link VisitableMenu }
     * {@link VisitableSeparator }
     * 
     * 
     */
    public List<Object> getContent() {
        // The list is created on first access, so callers never get null. With no setter, entries
        // are added through this list.
        if (content == null) {
            content = new ArrayList<Object>();
        }
        // Changes to the returned list change this menu and show up when it is marshalled.
        return this.content;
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
     * Gets the value of the text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getText() {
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
        // Null when the attribute is absent.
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
        // Kept as a string; converting it to a key code is left to the caller.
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
        // KeyStroke.getKeyStroke(String) returns null for a string it cannot parse, so a malformed
        // accelerator yields no keystroke rather than an error.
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
