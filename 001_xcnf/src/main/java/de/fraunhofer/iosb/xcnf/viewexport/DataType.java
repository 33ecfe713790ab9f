package de.fraunhofer.iosb.xcnf.viewexport;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One row of a view: one value element per column, in the order of the columns of the view's
 * metadata. Each value carries its XML schema type (xsi:type); a null value is written as
 * xsi:nil.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataType", propOrder = {"value"})
public class DataType {

    // Without nillable a null entry would be left out, and the later values of the row would shift
    // against the columns.
    @XmlElement(nillable = true)
    protected List<Object> value;

    /**
     * The live list of values; add to it to build a row.
     */
    public List<Object> getValue() {
        // Never returns null; callers add to this list directly.
        if (value == null) {
            value = new ArrayList<Object>();
        }
        return this.value;
    }

}
