/*
 * Default-value generator for the table synonym of a new key row. The first row gets a name taken
 * from the FROM clause of the master's VQ1 query, and each later row copies the value from the row
 * above. newGenerator hands back this same instance for any context, since the generator keeps no
 * state.
 */
package xcnf.xdev.key;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewSatellite;
import xcnf.basicPackage.ValueGenerator;
import xcnf.basicPackage.ValueGeneratorFactory;
import xcnf.basicPackage.ViewContext;
import xcnf.parserPackage.Stream;
import xcnf.parserPackage.Symbol;

public final class TableSynInitializer implements ValueGeneratorFactory, ValueGenerator {

    public ValueGenerator newGenerator(ViewContext ctx, String params) {
        return this;
    }

    public Object makeValue(IViewModel model, int row, int column, Object value) {
        Object result = null;
        // Only row 0 is derived from the query, and only when exactly one master row is selected.
        if (row < 1) {
            IViewSatellite master = model.getSatellite();
            if (master == null) {
                return null;
            }
            if (master.getBaseRowIndizes().length != 1) {
                return null;
            }
            int vq2Index = master.findColumn("VQ2");
            String vq2 = (String)master.getValueAt(vq2Index);
            // A non-null VQ2 gives no default.
            if (vq2 != null) {
                return null;
            }
            int vq1Index = master.findColumn("VQ1");
            String query = (String)master.getValueAt(vq1Index);
            try {
                Stream stream = new Stream("");
                stream.parse(query, 1, 1, Symbol.END);
                // advance to symbol 101 or 38, skipping nested parts opened by symbol 12
                Symbol sym = stream.nextSymbol();
                while (sym.type != Symbol.FROM && sym.type != Symbol.END) {
                    if (sym.type == Symbol.LPAREN) {
                        this.skip(stream);
                    }
                    sym = stream.nextSymbol();
                }
                // The symbol after FROM must be a name. A second name right after it replaces the
                // first, so a table written with an alias yields the alias.
                sym = stream.nextSymbol();
                if (sym.type == Symbol.NAME) {
                    result = sym.value;
                    sym = stream.nextSymbol();
                    if (sym.type == Symbol.NAME) {
                        result = sym.value;
                    }
                } else {
                    return null;
                }
            } catch (Exception exc) {
                Global.err("sql parser error", exc);
                return null;
            }
        } else {
            // Rows after the first copy the same column from the row above, so new keys repeat the
            // previous table synonym.
            result = model.getValueAt(row - 1, column);
        }
        return result;
    }


    /**
     * Consumes symbols until the bracket open at the call is closed, starting at depth one: type
     * 12 raises the depth, 13 lowers it, and 38 sets it to zero so the scan stops at once.
     */
    private void skip(Stream stream) {
        int level = 1;
        do {
            Symbol sym = stream.nextSymbol();
            switch (sym.type) {
                case 12: {
                    ++level;
                    break;
                }
                case 13: {
                    --level;
                    break;
                }
                case 38: {
                    level = 0;
                    break;
                }
            }
        }
        while (level > 0);
    }
}
