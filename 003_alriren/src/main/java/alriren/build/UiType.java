package alriren.build;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * The root of a UI descriptor: properties, actions, models and views.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UiType", propOrder = {
    "content"
})
public class UiType {

    // The element name decides which class each entry becomes, and entries keep their order in the
    // document, so properties, actions, models and views may be mixed in any order.
    @XmlElements({
        @XmlElement(name = "property", type = VisitableProperty.class),
        @XmlElement(name = "action", type = VisitableAction.class),
        @XmlElement(name = "model", type = VisitableModel.class),
        @XmlElement(name = "view", type = VisitableView.class)
    })
    protected List<Object> content;
    /**
     * The look and feel: 'Mac', 'Metal', 'Motif', 'Windows' or a class name.
     */
    @XmlAttribute(name = "lookandfeel")
    protected String lookandfeel;

    /**
     * Gets the value of the content property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VisitableProperty }
     * {@link VisitableAction }
     * {@link VisitableModel }
     * {@link VisitableView }
     * 
     * 
     */
    public List<Object> getContent() {
        // The list is created on first use, so this never returns null and callers add to it
        // directly.
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

    /**
     * Gets the value of the lookandfeel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLookandfeel() {
        return lookandfeel;
    }

    /**
     * Sets the value of the lookandfeel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLookandfeel(String value) {
        this.lookandfeel = value;
    }
}
