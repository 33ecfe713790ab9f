/*
 * Supplies the H2 form of a sequence's next-value expression as a stateless singleton.
 */
package renviren.perla8;

import wfis.perla8.PerlaLosHelper;

public final class H2PerlaLosHelper implements PerlaLosHelper {

    private static final H2PerlaLosHelper INSTANCE = new H2PerlaLosHelper();

    private H2PerlaLosHelper() {
    }

    public static H2PerlaLosHelper getSingleton() {
        return INSTANCE;
    }

    @Override
    public String getNextvalFrom(String sequenceName) {
        // For a sequence named S this yields nextval('S').
        return "nextval('" + sequenceName + "')";
    }

}
