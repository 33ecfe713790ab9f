/*
 * Tokenizes the statement and scans its symbols at parenthesis level 0 for three positions: the
 * first FROM, the first WHERE after it, and the first GROUP, ORDER, HAVING or UNION after FROM. It
 * then cuts the original text at those symbols' start offsets. For select a from t where x = 1
 * order by a the parts are select a, from t and where x = 1, and the order by tail is dropped.
 * Without a top-level FROM the whole text is the select part.
 */
package xcnf.parserPackage;

import java.util.List;

/**
 * Splits a select statement into its select list, from list and where condition (the parts at
 * the outer level of parentheses).
 */
public class SqlSplitter {

    /**
     * Empty until parseSql sets the parts.
     */
    private String select = "";
    private String from = "";
    private String where = "";

    /**
     * @param sql a statement starting with "select"
     */
    public void parseSql(String sql) {
        final Stream stream = new Stream("");
        try {
            stream.parse(sql);
        } catch (Exception exc) {
            // Any tokenizer failure becomes an unchecked exception that names the statement.
            throw new IllegalArgumentException("can't split " + sql, exc);
        }
        final List<Symbol> symbols = stream.getSymbols();
        int fromStart = -1;
        int whereStart = -1;
        // With no closing keyword, the last part runs to the end of the text.
        int end = sql.length();
        int level = 0;
        for (final Symbol symbol : symbols) {
            if (symbol.type == Symbol.LPAREN) {
                level++;
            } else if (symbol.type == Symbol.RPAREN) {
                level--;
            } else if (level == 0 && symbol.type == Symbol.FROM && fromStart < 0) {
                fromStart = symbol.start;
            } else if (level == 0 && symbol.type == Symbol.WHERE && fromStart >= 0 && whereStart < 0) {
                whereStart = symbol.start;
            } else if (level == 0 && (symbol.type == Symbol.GROUP || symbol.type == Symbol.ORDER || symbol.type == Symbol.HAVING
                || symbol.type == Symbol.UNION) && fromStart >= 0) {
                end = symbol.start;
                break;
            }
        }
        if (fromStart < 0) {
            select = sql.trim();
            return;
        }
        select = sql.substring(0, fromStart).trim();
        from = sql.substring(fromStart, whereStart < 0 ? end : whereStart).trim();
        where = whereStart < 0 ? "" : sql.substring(whereStart, end).trim();
    }

    /**
     * The select list, with the keyword "select" or without.
     */
    public String getSelect(boolean withKeyword) {
        return withKeyword ? select : stripKeyword(select);
    }

    public String getFrom(boolean withKeyword) {
        return withKeyword ? from : stripKeyword(from);
    }

    /**
     * The where condition, "" if there is none.
     */
    public String getWhere(boolean withKeyword) {
        return withKeyword ? where : stripKeyword(where);
    }

    private static String stripKeyword(String part) {
        // Case-insensitive with a word boundary, so a part starting with fromage keeps its text;
        // only a leading keyword is removed.
        return part.replaceFirst("(?i)^(select|from|where)\\b", "").trim();
    }
}
