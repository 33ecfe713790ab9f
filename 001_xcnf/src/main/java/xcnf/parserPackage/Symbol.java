package xcnf.parserPackage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A token of a Stream: its type code and its text. Names are type 3, SQL keywords 100 and above
 * (their text keeps its case), single-quoted strings type 5 (text without the quotes),
 * double-quoted names type 3 (text with the quotes).
 */
public class Symbol {
    /**
     * Type codes of the non-keyword tokens; they must stay below 100, because isNameOrKeyw treats
     * every code from SELECT up as a keyword.
     */
    public static final int NAME = 3;
    public static final int NUMBER = 4;
    public static final int STRING = 5;
    public static final int OTHER = 9;
    public static final int LBRACE = 10;
    public static final int RBRACE = 11;
    public static final int LPAREN = 12;
    public static final int RPAREN = 13;
    public static final int LBRACKET = 14;
    public static final int RBRACKET = 15;
    public static final int COMMA = 16;
    public static final int COLON = 17;
    public static final int QUESTION = 18;
    public static final int DOT = 19;
    public static final int STAR = 20;
    public static final int SEMICOLON = 21;
    public static final int PLUS = 22;
    public static final int SLASH = 23;
    public static final int PERCENT = 24;
    public static final int MINUS = 25;
    public static final int LESS = 26;
    public static final int GREATER = 27;
    public static final int LESS_EQUAL = 28;
    public static final int GREATER_EQUAL = 29;
    public static final int NOT_EQUAL = 30;
    public static final int CONCAT = 31;
    public static final int AMPERSAND = 32;
    public static final int BAR = 33;
    public static final int EXCLAMATION = 34;
    public static final int AT = 35;
    public static final int HASH = 36;
    public static final int END = 38;
    public static final int EQUAL = 42;

    public static final int SELECT = 100;
    public static final int FROM = 101;
    public static final int WHERE = 102;
    public static final int GROUP = 103;
    public static final int ORDER = 104;
    public static final int BY = 105;
    public static final int HAVING = 106;
    public static final int AS = 107;
    public static final int NULL = 108;
    public static final int UNION = 109;
    public static final int DISTINCT = 110;
    public static final int JOIN = 111;
    public static final int ON = 112;

    private static final Map<String, Integer> KEYWORDS = new HashMap<>();
    static {
        // The position in this array is the code: "select" gets SELECT + 0 = 100 and "on" gets
        // SELECT + 12 = 112. The order must match the constants above, and a new keyword goes at
        // the end with the next code.
        final String[] keywords = {"select", "from", "where", "group", "order", "by", "having", "as", "null", "union", "distinct", "join", "on"};
        for (int i = 0; i < keywords.length; i++) {
            KEYWORDS.put(keywords[i], SELECT + i);
        }
    }

    public int type;
    public String value;
    /** line and column (from 1) of the first character */
    public int line;
    public int column;
    /** offsets of the symbol in the parsed text */
    int start;
    int end;

    public Symbol(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public static boolean isNameOrKeyw(int type) {
        // This depends on all keyword codes being at least SELECT and all other types being below
        // it.
        return type == NAME || type >= SELECT;
    }

    /**
     * The type of a name: its keyword code or NAME.
     */
    static int nameType(String name) {
        // The lookup ignores case, so "Select" and "SELECT" both give 100. Locale.ROOT keeps the
        // lowering independent of the default locale, which in Turkish would not map "I" to "i".
        final Integer keyword = KEYWORDS.get(name.toLowerCase(Locale.ROOT));
        return keyword == null ? NAME : keyword;
    }

    @Override
    public String toString() {
        // For example "100:SELECT" for a keyword, whose text keeps its case.
        return type + ":" + value;
    }
}
