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
 * Skeletal view definition.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViewType", propOrder = {
    "constraints",
    "layout",
    "menubar",
    "content"
})
public class ViewType {

    // Fields are typed to the Visitable subclasses so JAXB instantiates them directly during
    // unmarshalling, even without a factory.
    @XmlElement(type=VisitableConstraints.class)
    protected VisitableConstraints constraints;
    @XmlElement(type=VisitableLayout.class)
    protected VisitableLayout layout;
    @XmlElement(type=VisitableMenubar.class)
    protected VisitableMenubar menubar;
    // propOrder places content last, so these elements follow constraints, layout and menubar.
    // Within content, the choices may mix and repeat in any order.
    @XmlElements({
        @XmlElement(name = "blip", type = VisitableBlip.class),
        @XmlElement(name = "button", type = VisitableButton.class),
        @XmlElement(name = "label", type = VisitableLabel.class),
        @XmlElement(name = "toolbar", type = VisitableToolbar.class),
        @XmlElement(name = "desktop", type = VisitableDesktop.class),
        @XmlElement(name = "separator", type = VisitableSeparator.class),
        @XmlElement(name = "view", type = VisitableView.class)
    })
    protected List<Object> content;
    // Marked XmlID, so name must be unique across the document and is whitespace-collapsed on
    // read.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String name;
    @XmlAttribute(name = "title")
    protected String title;
    @XmlAttribute(name = "icon")
    protected String icon;
    // Height and width are kept as raw strings. No numeric check or range is applied here.
    @XmlAttribute(name = "height")
    protected String height;
    @XmlAttribute(name = "width")
    protected String width;
    @XmlAttribute(name = "resizable")
    protected String resizable;

    /**
     * Gets the value of the constraints property.
     * 
     * @return
     *     possible object is
     *     {@link ConstraintsType }
     *     
     */
    public ConstraintsType getConstraints() {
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
        // Throws ClassCastException unless value is a VisitableConstraints or null.
        this.constraints = (VisitableConstraints) value;
    }

    /**
     * Gets the value of the layout property.
     * 
     * @return
     *     possible object is
     *     {@link LayoutType }
     *     
     */
    public LayoutType getLayout() {
        return layout;
    }

    /**
     * Sets the value of the layout property.
     * 
     * @param value
     *     allowed object is
     *     {@link LayoutType }
     *     
     */
    public void setLayout(LayoutType value) {
        // Throws ClassCastException unless value is a VisitableLayout or null.
        this.layout = (VisitableLayout) value;
    }

    /**
     * Gets the value of the menubar property.
     * 
     * @return
     *     possible object is
     *     {@link MenubarType }
     *     
     */
    public MenubarType getMenubar() {
        return menubar;
    }

    /**
     * Sets the value of the menubar property.
     * 
     * @param value
     *     allowed object is
     *     {@link MenubarType }
     *     
     */
    public void setMenubar(MenubarType value) {
        // Throws ClassCastException unless value is a VisitableMenubar or null.
        this.menubar = (VisitableMenubar) value;
    }

    /**
     * Gets the value of the content property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the content property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContent().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VisitableBlip }
     * {@link VisitableButton }
     * {@link VisitableSeparator }
     * {@link VisitableView }
     * {@link VisitableToolbar }
     * {@link VisitableDesktop }
     * {@link VisitableLabel }
     * 
     * 
     */
    public List<Object> getContent() {
        // The list is created lazily, so this never returns null. An absent content section leaves
        // the field null until first access.
        if (content == null) {
            content = new ArrayList<Object>();
        }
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
     * Gets the value of the title property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTitle(String value) {
        this.title = value;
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

    /**
     * Gets the value of the height property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHeight() {
        return height;
    }

    /**
     * Sets the value of the height property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHeight(String value) {
        this.height = value;
    }

    /**
     * Gets the value of the width property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWidth() {
        return width;
    }

    /**
     * Sets the value of the width property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWidth(String value) {
        this.width = value;
    }

    /**
     * Gets the value of the resizable property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResizable() {
        // An absent attribute reads as "false". The setter still stores null, so this default
        // never reaches the field.
        if (resizable == null) {
            return "false";
        } else {
            return resizable;
        }
    }

    /**
     * Sets the value of the resizable property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResizable(String value) {
        this.resizable = value;
    }

}
