package xcnf.authentication.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for userLogin complex type: a user name with its password and the codec of the
 * password.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userLogin", propOrder = {
    "userName",
    "password",
    "codec"
})
public class UserLogin {

    // The element order in XML follows propOrder, not the field order.
    protected String userName;
    // Kept as given; codec says how it is encoded.
    protected String password;
    // Null when the element is absent.
    protected Codec codec;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public Codec getCodec() {
        return codec;
    }

    public void setCodec(Codec value) {
        this.codec = value;
    }

}
