/*
 * Turns text into a list of Symbol objects, each with its type, text, line, column and start and
 * end offsets. The list is followed by one symbol of the end type the caller chooses. The parse
 * variants read a file, a file cut at a stop character, a string or the reader from openReader.
 * All of them end in parse(text, line, column, endType), which replaces any earlier symbols and
 * rewinds the cursor. nextSymbol, pushbSym and getResetSym then move that cursor over the list,
 * staying on the end symbol once it is reached.
 */
package xcnf.parserPackage;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Tokenizer for view queries, the text export format and generated index sources. parse reads
 * the whole text into a list of symbols ended by a symbol of the given end type; nextSymbol then
 * walks the list. Line comments (-- and //) and block comments are skipped.
 */
public class Stream {

    private final String sourceName;
    private final List<Symbol> symbols = new ArrayList<>();
    /**
     * Index of the symbol nextSymbol returns next; it never exceeds the list size.
     */
    private int next;

    /**
     * @param sourceName the file that parse(int) reads; "" for a stream over a string
     */
    public Stream(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Reads the source given at construction.
     */
    public void parse(int endType) throws Exception {
        final StringBuilder text = new StringBuilder();
        // The whole source is read into memory, in 8192-character chunks, before tokenizing.
        try (Reader reader = openReader()) {
            final char[] buffer = new char[8192];
            for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
                text.append(buffer, 0, n);
            }
        }
        parse(text.toString(), 1, 1, endType);
    }

    /**
     * Subclasses override this to read another source; here sourceName is a file path decoded as
     * UTF-8.
     */
    protected Reader openReader() throws IOException {
        return Files.newBufferedReader(Paths.get(sourceName), StandardCharsets.UTF_8);
    }

    public void parse(String text) throws Exception {
        parse(text, 1, 1, Symbol.END);
    }

    /**
     * Reads the file up to the first stop character (or its end).
     */
    public void parse(String filePath, char stopChar) throws Exception {
        // The stop character and everything after it are dropped: abc#def with # gives abc.
        String text = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
        final int stop = text.indexOf(stopChar);
        if (stop >= 0) {
            text = text.substring(0, stop);
        }
        parse(text, 1, 1, Symbol.END);
    }

    /**
     * Tokenizes the text; line and column are those of its first character.
     */
    public void parse(String text, int line, int column, int endType) throws LexException {
        // Each call replaces the symbols of the earlier call and rewinds nextSymbol.
        symbols.clear();
        next = 0;
        int pos = 0;
        final int length = text.length();
        while (true) {
            // skip white space and comments
            while (pos < length) {
                final char c = text.charAt(pos);
                if (Character.isWhitespace(c)) {
                    if (c == '\n') {
                        line++;
                        // Set to 0 because the column++ below makes it 1 for the new line.
                        column = 0;
                    }
                    pos++;
                    column++;
                } else if (text.startsWith("--", pos) || text.startsWith("//", pos)) {
                    // Stops before the newline, so the whitespace branch counts the new line.
                    while (pos < length && text.charAt(pos) != '\n') {
                        pos++;
                    }
                } else if (text.startsWith("/*", pos)) {
                    final int close = text.indexOf("*/", pos + 2);
                    if (close < 0) {
                        throw new LexException("line " + line + ": comment not closed");
                    }
                    for (; pos < close + 2; pos++) {
                        column++;
                        if (text.charAt(pos) == '\n') {
                            line++;
                            column = 1;
                        }
                    }
                } else {
                    break;
                }
            }
            if (pos >= length) {
                // The end symbol has empty text and sits at the text's length, so every parsed
                // list has at least one symbol.
                add(new Symbol(endType, ""), line, column, pos, pos);
                return;
            }
            final int start = pos;
            final char c = text.charAt(pos);
            final Symbol symbol;
            if (Character.isLetter(c) || c == '_' || c == '$') {
                // Names start with a letter, _ or $ and may continue with digits and #;
                // Symbol.nameType gives their type.
                while (pos < length && (Character.isLetterOrDigit(text.charAt(pos)) || "_$#".indexOf(text.charAt(pos)) >= 0)) {
                    pos++;
                }
                final String name = text.substring(start, pos);
                symbol = new Symbol(Symbol.nameType(name), name);
            } else if (Character.isDigit(c)) {
                // Only digits are taken: 3.14 becomes NUMBER 3, DOT and NUMBER 14, and a sign is a
                // separate symbol.
                while (pos < length && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
                symbol = new Symbol(Symbol.NUMBER, text.substring(start, pos));
            } else if (c == '\'') {
                // 'text', a quote inside doubled
                final StringBuilder value = new StringBuilder();
                pos++;
                while (true) {
                    if (pos >= length) {
                        throw new LexException("line " + line + ": string not closed");
                    }
                    if (text.charAt(pos) == '\'') {
                        // For 'it''s' the value is it's: the first quote of a pair is skipped and
                        // the second is appended.
                        if (pos + 1 < length && text.charAt(pos + 1) == '\'') {
                            pos++;
                        } else {
                            break;
                        }
                    }
                    value.append(text.charAt(pos++));
                }
                // Steps over the closing quote, which is not part of the value.
                pos++;
                symbol = new Symbol(Symbol.STRING, value.toString());
            } else if (c == '"') {
                // "name", kept with its quotes; a backslash escapes the next character
                pos++;
                while (pos < length && text.charAt(pos) != '"') {
                    // A backslash skips the next character, so \" inside a quoted name does not
                    // end it.
                    pos += text.charAt(pos) == '\\' ? 2 : 1;
                }
                // pos can pass length after a trailing backslash, so the check is >= rather than
                // ==.
                if (pos >= length) {
                    throw new LexException("line " + line + ": name not closed");
                }
                pos++;
                symbol = new Symbol(Symbol.NAME, text.substring(start, pos));
            } else {
                // Two-character operators are tried first, so <= becomes one LESS_EQUAL symbol
                // instead of LESS and EQUAL.
                final String two = text.substring(pos, Math.min(pos + 2, length));
                final int type = operatorType(two);
                // operatorType returns 0 when the pair is not an operator, and then only one
                // character is taken.
                pos += type > 0 ? 2 : 1;
                symbol = new Symbol(type > 0 ? type : charType(c), text.substring(start, pos));
            }
            add(symbol, line, column, start, pos);
            // Advances line and column over the symbol's text; only quoted strings and names can
            // hold newlines.
            for (int i = start; i < pos; i++) {
                column++;
                if (text.charAt(i) == '\n') {
                    line++;
                    column = 1;
                }
            }
        }
    }

    private void add(Symbol symbol, int line, int column, int start, int end) {
        symbol.line = line;
        symbol.column = column;
        symbol.start = start;
        symbol.end = end;
        symbols.add(symbol);
    }

    private static int operatorType(String two) {
        switch (two) {
            case "<=":
                return Symbol.LESS_EQUAL;
            case ">=":
                return Symbol.GREATER_EQUAL;
            case "<>":
            case "!=":
                return Symbol.NOT_EQUAL;
            case "||":
                return Symbol.CONCAT;
            default:
                return 0;
        }
    }

    private static int charType(char c) {
        // The character's position in this string indexes the parallel types array: * at 10 gives
        // STAR, and unlisted characters give OTHER.
        final int index = "{}()[],:?.*;+/%-<>&|!@#=".indexOf(c);
        final int[] types = {Symbol.LBRACE, Symbol.RBRACE, Symbol.LPAREN, Symbol.RPAREN, Symbol.LBRACKET, Symbol.RBRACKET, Symbol.COMMA, Symbol.COLON,
            Symbol.QUESTION, Symbol.DOT, Symbol.STAR, Symbol.SEMICOLON, Symbol.PLUS, Symbol.SLASH, Symbol.PERCENT, Symbol.MINUS, Symbol.LESS,
            Symbol.GREATER, Symbol.AMPERSAND, Symbol.BAR, Symbol.EXCLAMATION, Symbol.AT, Symbol.HASH, Symbol.EQUAL};
        return index < 0 ? Symbol.OTHER : types[index];
    }

    /**
     * The next symbol; at the end the end symbol again and again.
     */
    public Symbol nextSymbol() {
        if (symbols.isEmpty()) {
            // Before any parse, a fresh end symbol is returned.
            return new Symbol(Symbol.END, "");
        }
        // Past the last symbol the end symbol is returned again, and next stops at the list size.
        final Symbol symbol = symbols.get(Math.min(next, symbols.size() - 1));
        if (next < symbols.size()) {
            next++;
        }
        return symbol;
    }

    /**
     * Gives the last symbol read back, so that nextSymbol returns it again.
     */
    public void pushbSym() {
        // Stepping back at the start does nothing; after the end symbol has been read, the next
        // call returns it once more.
        if (next > 0) {
            next--;
        }
    }

    /**
     * The next symbol without reading it.
     */
    public Symbol getResetSym() {
        // Reads and then steps back, so the cursor is unchanged.
        final Symbol symbol = nextSymbol();
        pushbSym();
        return symbol;
    }

    /**
     * The symbols of the last parse, the end symbol included.
     */
    List<Symbol> getSymbols() {
        // The live list, replaced by the next parse.
        return symbols;
    }
}
