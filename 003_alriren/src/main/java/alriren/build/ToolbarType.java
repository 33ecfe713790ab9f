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
 * Toolbars hold buttons, labels, separators and blips.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ToolbarType", propOrder = {
    "constraints",
    "content"
})
public class ToolbarType {

    /**
     * The {@link alriren.build.VisitableConstraints visitor} to the element
     * defining the layout constraints of the component; effectively a wrapper
     * around visitable {@link alriren.build.BorderType border}s.
     */
    @XmlElement(type = VisitableConstraints.class)
    protected VisitableConstraints constraints;
    // The element name decides which Visitable class is created. All four kinds share one list, so
    // the toolbar keeps their order from the document.
    @XmlElements({
        @XmlElement(name = "button", type = VisitableButton.class),
        @XmlElement(name = "label", type = VisitableLabel.class),
        @XmlElement(name = "separator", type = VisitableSeparator.class),
        @XmlElement(name = "blip", type = VisitableBlip.class)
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
     * Gets the value of the content property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VisitableButton }
     * {@link VisitableLabel }
     * {@link VisitableSeparator }
     * {@link VisitableBlip }
     * 
     * 
     */
    public List<Object> getContent() {
        // The list is created on first access, so callers never get null. With no setter, entries
        // are added through this list.
        if (content == null) {
            content = new ArrayList<Object>();
        }
        // Changes to the returned list change this toolbar and show up when it is marshalled.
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
        // Null for an unnamed toolbar; the name is optional.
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
}
