/*
 * Describes where each column of a view query's result comes from. parse tokenizes the query with
 * Stream and splits the select list at top-level commas into items. It also splits the from clause
 * into entries keyed by synonym. resolve then walks the JDBC metadata and matches each result
 * label to an item by name, case-insensitively, falling back to a single star item; it takes table
 * and schema from the item's synonym or from the only from entry. parse must run before resolve,
 * which throws while no table is known.
 */
package xcnf.parserPackage;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds for each column of the result of a view query the table column it shows: parse reads the
 * select and from lists, resolve joins them with the result's metadata.
 */
public class SqlParser {

    /**
     * Words that may stand before JOIN; they are dropped from the end of the entry before it, so
     * that they are not read as its synonym.
     */
    private static final List<String> JOIN_WORDS = Arrays.asList("left", "right", "full", "inner", "outer", "cross", "natural");

    private final String query;
    private final ResultSetMetaData meta;
    /** the select items: [alias or column name, table synonym or null, column or null, "*" item] */
    private final List<String[]> items = new ArrayList<>();
    /**
     * Keyed by synonym; a repeated synonym replaces the earlier entry.
     */
    private final Map<String, SqlTableDesc> tables = new LinkedHashMap<>();
    /**
     * Keyed by result label, in result order.
     */
    private final Map<String, SqlColumnDesc> columns = new LinkedHashMap<>();

    public SqlParser(String query, ResultSetMetaData meta) {
        this.query = query;
        this.meta = meta;
    }

    public void parse() throws LexException {
        final Stream stream = new Stream("");
        stream.parse(query, 1, 1, Symbol.END);
        final List<Symbol> symbols = stream.getSymbols();
        int pos = 0;
        // The symbol list always ends with an END symbol, so a first symbol exists even for an
        // empty query.
        if (symbols.get(pos).type != Symbol.SELECT) {
            throw new LexException("select expected: " + symbols.get(pos).value);
        }
        pos++;
        if (symbols.get(pos).type == Symbol.DISTINCT) {
            pos++;
        }
        List<Symbol> part = new ArrayList<>();
        // select list up to "from"
        for (int level = 0; level > 0 || symbols.get(pos).type != Symbol.FROM; pos++) {
            final Symbol symbol = symbols.get(pos);
            // An END inside parentheses also ends the text, so unbalanced parentheses report a
            // missing from as well.
            if (symbol.type == Symbol.END) {
                throw new LexException("from expected");
            }
            // level counts open parentheses, so commas and FROM inside calls or subqueries split
            // nothing: in select nvl(a, b) x, c from t the items are nvl(a, b) x and c.
            level += symbol.type == Symbol.LPAREN ? 1 : symbol.type == Symbol.RPAREN ? -1 : 0;
            if (level == 0 && symbol.type == Symbol.COMMA) {
                addItem(part);
                part = new ArrayList<>();
            } else {
                part.add(symbol);
            }
        }
        addItem(part);
        // Steps over FROM.
        pos++;
        // from list up to the end of the from clause; "join ... on <condition>" counts as a comma
        part = new ArrayList<>();
        boolean condition = false;
        for (int level = 0; ; pos++) {
            final Symbol symbol = symbols.get(pos);
            final int type = symbol.type;
            // At level 0 a closing parenthesis closes an enclosing subquery, so the from clause
            // stops there too.
            if (level == 0 && (type == Symbol.END || type == Symbol.WHERE || type == Symbol.GROUP || type == Symbol.ORDER || type == Symbol.HAVING
                || type == Symbol.UNION || type == Symbol.RPAREN)) {
                break;
            }
            level += type == Symbol.LPAREN ? 1 : type == Symbol.RPAREN ? -1 : 0;
            // For a x left outer join b y on x.id = y.id: at JOIN the part a x left outer loses
            // outer and left and becomes entry a with synonym x. Then b y is collected, and ON
            // turns condition on so that x.id = y.id is skipped. The final addTable takes b y.
            if (level == 0 && (type == Symbol.COMMA || type == Symbol.JOIN)) {
                // "a left outer join b": the join words are no synonym
                while (type == Symbol.JOIN && !part.isEmpty() && !condition
                    && JOIN_WORDS.contains(part.get(part.size() - 1).value.toLowerCase(Locale.ROOT))) {
                    part.remove(part.size() - 1);
                }
                addTable(part);
                part = new ArrayList<>();
                // The next comma or JOIN ends a condition, so the following entry is collected
                // again.
                condition = false;
            } else if (level == 0 && type == Symbol.ON) {
                condition = true;
            } else if (!condition) {
                part.add(symbol);
            }
        }
        addTable(part);
    }

    /**
     * An item "[[schema.]table.]column [[as] alias]", "*", "table.*" or an expression with alias.
     */
    private void addItem(List<Symbol> part) throws LexException {
        // Raised, for example, for select , a or for two commas in a row.
        if (part.isEmpty()) {
            throw new LexException("empty select item");
        }
        final int size = part.size();
        String alias = null;
        int exprEnd = size;
        // A trailing name that does not follow a dot is the alias: t.c x gives alias x with
        // expression t.c, a as b gives alias b with expression a, and t.c has no alias.
        if (size >= 2 && part.get(size - 1).type == Symbol.NAME && part.get(size - 2).type != Symbol.DOT) {
            alias = unquote(part.get(size - 1).value);
            exprEnd = part.get(size - 2).type == Symbol.AS ? size - 2 : size - 1;
        }
        // a column reference is names separated by dots, the last may be "*"
        boolean reference = exprEnd % 2 == 1;
        // A reference has an odd length, with names at even positions and dots between them. s.t.c
        // passes, x + 1 fails at the plus, and * may only come last.
        for (int i = 0; i < exprEnd && reference; i++) {
            final int type = part.get(i).type;
            reference = i % 2 == 1 ? type == Symbol.DOT : type == Symbol.NAME || (type == Symbol.STAR && i == exprEnd - 1);
        }
        if (!reference) {
            // Expressions keep only their alias, and findItem returns null for them.
            items.add(new String[]{alias, null, null, null});
            return;
        }
        final String column = unquote(part.get(exprEnd - 1).value);
        // The name before the last dot is the table synonym; in s.t.c the schema s is not kept.
        final String tableSyn = exprEnd >= 3 ? unquote(part.get(exprEnd - 3).value) : null;
        if ("*".equals(column)) {
            // A star item has no name, so only findItem's fallback reaches it.
            items.add(new String[]{null, tableSyn, null, "*"});
        } else {
            items.add(new String[]{alias == null ? column : alias, tableSyn, column, null});
        }
    }

    /**
     * An entry "[schema.]table [[as] synonym]" or "(subquery) synonym".
     */
    private void addTable(List<Symbol> part) throws LexException {
        if (part.isEmpty()) {
            throw new LexException("empty from entry");
        }
        final SqlTableDesc table = new SqlTableDesc();
        final Symbol last = part.get(part.size() - 1);
        // A subquery entry has no table, and its last symbol must be a name to serve as its
        // synonym.
        if (part.get(0).type == Symbol.LPAREN) {
            if (last.type != Symbol.NAME) {
                throw new LexException("subquery without synonym");
            }
            table.tableSyn = unquote(last.value);
        } else {
            int nameEnd = 1;
            // s.t gives schema s and table t. s.t x, t x and t as x take the last symbol as the
            // synonym, and t alone uses t.
            if (part.size() >= 3 && part.get(1).type == Symbol.DOT) {
                table.schema = unquote(part.get(0).value);
                nameEnd = 3;
            }
            table.dbTable = unquote(part.get(nameEnd - 1).value);
            table.tableSyn = part.size() > nameEnd ? unquote(last.value) : table.dbTable;
        }
        tables.put(table.tableSyn, table);
    }

    private static String unquote(String name) {
        // Removes only the first and last character of a double-quoted name; other names are kept
        // as written.
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name;
    }

    /**
     * Describes each column of the result, in the order of the result.
     */
    public void resolve() throws LexException, SQLException {
        if (tables.isEmpty()) {
            throw new LexException("query not parsed");
        }
        // Unqualified columns belong to a table only when the from list has exactly one entry;
        // otherwise their table fields stay null.
        final SqlTableDesc onlyTable = tables.size() == 1 ? tables.values().iterator().next() : null;
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            final SqlColumnDesc column = new SqlColumnDesc();
            // The label is the alias if there is one, and it also keys the result map.
            column.columnSyn = meta.getColumnLabel(i);
            column.columnIndex = i - 1;
            column.sqlType = meta.getColumnType(i);
            final String[] item = findItem(column.columnSyn);
            if (item != null) {
                // For a star item the result column's own label is taken as the table column.
                column.dbColumn = item[3] == null ? item[2] : column.columnSyn;
                final SqlTableDesc table = item[1] != null ? tables.get(item[1]) : onlyTable;
                // A qualifier missing from the from list is an error; an unqualified item among
                // several tables is not.
                if (table == null && item[1] != null) {
                    throw new LexException("unknown table synonym: " + item[1]);
                }
                if (table != null) {
                    column.tableSyn = table.tableSyn;
                    column.dbTable = table.dbTable;
                    column.schema = table.schema;
                }
            }
            columns.put(column.columnSyn, column);
        }
    }

    /**
     * The item named like the result column, else the only "*" item; null for an expression.
     */
    private String[] findItem(String columnSyn) {
        String[] star = null;
        int stars = 0;
        // The first item named like the column wins, and a named expression returns null even when
        // a star item exists, as for N in select x + 1 n, t.* from t. With select a.*, b.* the two
        // star items leave every column unresolved.
        for (final String[] item : items) {
            if (item[0] != null && item[0].toUpperCase(Locale.ROOT).equals(columnSyn.toUpperCase(Locale.ROOT))) {
                return item[2] == null ? null : item;
            }
            if (item[3] != null) {
                star = item;
                stars++;
            }
        }
        return stars == 1 ? star : null;
    }

    /**
     * The from entries by synonym.
     */
    public Map<String, SqlTableDesc> getTables() {
        // The live map, filled by parse.
        return tables;
    }

    /**
     * The result columns by name.
     */
    public Map<String, SqlColumnDesc> getColumns() {
        // The live map, filled by resolve.
        return columns;
    }
}
