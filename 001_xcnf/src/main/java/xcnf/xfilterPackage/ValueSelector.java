package xcnf.xfilterPackage;

import java.util.regex.Pattern;

import xcnf.app.XCNFSettings;
import xcnf.basicPackage.IKeyList;
import xcnf.columnPackage.ColumnDescDate;
import xcnf.columnPackage.ColumnDescKeyList;

/**
 * selector of the standard types: the value of the column equals the selector value (1 text,
 * 2 yes/no, 3 key of a key list - text matches the key list's value too, 12 number; a date is
 * matched as it is shown); a text with the wildcard of the settings is a pattern; without value every row passes
 */
final class ValueSelector extends ASelector {

    private static final long serialVersionUID = 1L;

    private final int type;

    ValueSelector(int type) {
        this.type = type;
    }

    @Override
    public boolean rowSelected(int row) {
        // A selector without a value lets every row pass.
        if (value == null) {
            return true;
        }
        Object v = model.getValueAt(row, column);
        // An empty cell never matches a set value.
        if (v == null) {
            return false;
        }
        switch (type) {
        case 12:
            // Numbers are compared by value, so Integer 3 matches Double 3.0; anything else is
            // compared by its text.
            return v instanceof Number && value instanceof Number
                    ? ((Number) v).doubleValue() == ((Number) value).doubleValue() : v.toString().equals(value.toString());
        case 3:
            // Typed text may match the key list's shown value for the key, or the key itself
            // below.
            if (value instanceof String && model.getColumnDesc(column) instanceof ColumnDescKeyList) {
                IKeyList kl = ((ColumnDescKeyList) model.getColumnDesc(column)).getKeyList();
                Object text = kl == null ? null : kl.getValue(v);
                if (text != null && matches(text.toString())) {
                    return true;
                }
            }
            return matches(v.toString());
        default:
            // A date column is compared by the text it is shown with, not by its object.
            return matches(model.getColumnDesc(column) instanceof ColumnDescDate
                    ? ((ColumnDescDate) model.getColumnDesc(column)).getText(model, v, row, column) : v.toString());
        }
    }

    /** equal to the value; with wildcards (any text) a match ignoring case */
    private boolean matches(String text) {
        String pattern = value.toString();
        String wildcard = String.valueOf(XCNFSettings.getWildcard());
        if (!pattern.contains(wildcard)) {
            return text.equals(pattern);
        }
        StringBuilder regex = new StringBuilder();
        // The limit -1 keeps empty parts at both ends, so a pattern that starts or ends with the
        // wildcard still gets a leading or trailing ".*".
        for (String part : pattern.split(Pattern.quote(wildcard), -1)) {
            regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part));
        }
        // The whole text must match. DOTALL lets a wildcard span line breaks, and case is ignored
        // only when the pattern has a wildcard.
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    @Override
    protected ASelector makeEmptyClone() {
        // Only the type is carried over; the value is not.
        return new ValueSelector(type);
    }
}
