package xcnf.cnfViewPackage;

import xcnf.basicPackage.ViewDesc;

/**
* The standard functions of a view, bit n of ViewDesc.tableFunc / maskFunc:
* 1 Einfügen, 2 Kopieren, 3 Löschen, 4 Speichern, 5 Aktualisieren, 7 Layout
*/
public final class StdFunc {
    public static final int INSERT = 1;
    public static final int COPY = 2;
    public static final int DELETE = 3;
    public static final int COMMIT = 4;
    public static final int REFRESH = 5;
    public static final int LAYOUT = 7;

    private StdFunc() {
    }

    /**
    * enable function funcNo in the table and in the mask
    */
    public static void setBoth(ViewDesc vd, int funcNo) {
        // Only sets bits and never clears one.
        vd.tableFunc |= 1 << funcNo;
        vd.maskFunc |= 1 << funcNo;
    }

    public static boolean isSet(int mask, int funcNo) {
        // int shifts use the low five bits, so funcNo 33 tests bit 1.
        return (mask & (1 << funcNo)) != 0;
    }
}
