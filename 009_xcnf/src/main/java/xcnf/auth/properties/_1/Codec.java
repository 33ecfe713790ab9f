package xcnf.auth.properties._1;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for codec: the encoding of a password in the configuration file.
 * The constant names double as the XML values.
 */
@XmlType(name = "codec")
@XmlEnum
public enum Codec {

    NONE,
    CIPHER_XCNF;

    public String value() {
        return name();
    }

    /**
     * Like valueOf, this throws IllegalArgumentException for an unknown name and
     * NullPointerException for null.
     */
    public static Codec fromValue(String v) {
        return valueOf(v);
    }

}
