package de.fraunhofer.iosb.xcnf.viewexport;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Metadata of an exported view: its name and the names of its columns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewMetadataType", propOrder = {"column"})
public class ViewMetadataType {

    // Written as repeated column elements; their order is the order of the values in every data
    // row.
    protected List<ViewMetadataType.Column> column;
    // required only shapes the schema; marshalling does not check it, so a missing name is just
    // not written.
    @XmlAttribute(name = "viewName", required = true)
    protected String viewName;

    /**
     * The live list of columns, in the order of the values of each row.
     */
    public List<ViewMetadataType.Column> getColumn() {
        // Never returns null; callers add columns to this list directly.
        if (column == null) {
            column = new ArrayList<ViewMetadataType.Column>();
        }
        return this.column;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String value) {
        this.viewName = value;
    }

    // Anonymous type: it exists only inside the column element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Column {

        @XmlAttribute(name = "name", required = true)
        protected String name;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

    }

}
