package xcnf.authentication.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for codec.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="codec">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NONE"/>
 *     &lt;enumeration value="CIPHER_XCNF"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name="codec")
@XmlEnum
public enum Codec {

    /**
     * The constant names double as the XML values, so renaming one changes the wire format.
     */
    NONE,
    CIPHER_XCNF;

    public String value() {
        return name();
    }

    /**
     * valueOf throws IllegalArgumentException for any string that is not exactly a constant name.
     */
    public static Codec fromValue(String v) {
        return valueOf(v);
    }

}
