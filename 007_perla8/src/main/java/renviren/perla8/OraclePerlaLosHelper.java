/*
 * Supplies the Oracle form of a sequence's next-value expression as a stateless singleton.
 */
package renviren.perla8;

import wfis.perla8.PerlaLosHelper;

public class OraclePerlaLosHelper implements PerlaLosHelper {

    private static final OraclePerlaLosHelper INSTANCE = new OraclePerlaLosHelper();

    private OraclePerlaLosHelper() {
    }

    public static OraclePerlaLosHelper getSingleton() {
        return INSTANCE;
    }

    @Override
    public String getNextvalFrom(String sequenceName) {
        // For a sequence named S this yields S.nextval.
        return sequenceName + ".nextval";
    }

}
