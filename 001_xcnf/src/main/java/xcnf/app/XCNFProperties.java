package xcnf.app;

import java.util.Properties;

/**
 * properties of a context that view queries refer to (e.g. dstid, see
 * {@link xcnf.util.PropertyUtilities#replaceProperties(String, Properties)})
 */
public class XCNFProperties extends Properties {
    /**
     * Properties is Serializable; the fixed id keeps the serial form stable.
     */
    private static final long serialVersionUID = 1L;
}
