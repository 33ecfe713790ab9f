package generic.io;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class has utility functions to help with interpreting data format
 * definitions and patterns.
 */
public final class Utilities {

    /**
     * Prevents instantiation.
     */
    private Utilities() {
        throw new NoSuchMethodError("Utilities cannot be instantiated.");
    }

    /**
     * Parses the given template, splitting it into tokens at each
     * replacement field delimiter ('%').
     * <p>
     * Literal '%' characters to be treated as text within a template
     * must be escaped with another '%' character. For example, the
     * template <code>"This % should be on a bicycle."</code>
     * would cause <code>IllegalArgumentException</code> to be thrown
     * by this method while the template
     * <code>"This %% should be on a bicycle."</code>
     * wouldn't.
     *
     * @param template
     *      the input template to parse
     * @return
     *      the list of template components parsed from the input
     *      template
     * @throws IllegalArgumentException
     *      if the number of delimiters is odd
     */
    public static String [] parseTemplate(CharSequence template) throws IllegalArgumentException {
        ArrayList<String> tokens = new ArrayList<String>();
        StringBuilder token = new StringBuilder();
        int len = template.length();
        int i = 0; // continue reading to end and notice if odd delim
        int delimcount = 0;

        // The loop advances by two characters after a '%', so "%%" becomes one literal '%' and the
        // character that follows a single '%' starts the next token.
        for (; i < len; ) {
            char c = template.charAt(i++);

            if (c != '%') {
                token.append(c);
            } else if (i < len) {
                c = template.charAt(i++);

                if (c == '%') {
                    token.append(c);
                } else {
                    ++delimcount;
                    // Each delimiter closes the current token even when it is empty, so a leading
                    // "%a%" gives "", then "a".
                    tokens.add(token.toString());
                    token.setLength(0);
                    token.append(c);
                }
            } else {
                // A '%' as the last character only counts as a delimiter and starts no new token.
                ++delimcount;
            }
        }

        // A trailing empty token is dropped. For example, "%a%" yields only "" and "a".
        if (token.length() > 0) {
            tokens.add(token.toString());
        }

        // The token list is built before this check, so an odd template throws only after the
        // whole input has been scanned.
        if (delimcount % 2 != 0) {
            String msg = "Number of delimiters (%) " +
                         "in input template must not be odd: " + template.toString();
            throw new IllegalArgumentException(msg);
        }

        String[] ret = new String[tokens.size()];
        tokens.toArray(ret);

        return ret;
    }

    /**
     * Returns the offset into the given input character sequence,
     * based on the given line and character offset.
     * <p>
     * This method treats both "\n" and "\r" as line terminators; the
     * character offset never advances past the end of the line.
     *
     * @param input
     *     the input character sequence
     * @param lineOffset
     *     the number of lines to skip
     * @param charOffset
     *     the number of characters to skip within the line
     * @return
     *     the input character offset
     * @throws IllegalArgumentException
     *     if the input is null or an offset is negative
     */
    public static int windOffsetFor(CharSequence input, int lineOffset, int charOffset) {
        if (input == null || lineOffset < 0 || charOffset < 0) {
            throw new IllegalArgumentException();
        }

        int offset=0;
        int skippedLines=0;

        if (lineOffset >= 1) {
            // In multiline mode each match covers one line's content without its terminator. A
            // lone "\r" counts as a terminator too.
            String regex = "(?m)(^.*$)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(input);

            for (; skippedLines < lineOffset && matcher.find();) {
                ++skippedLines;
            }

            if (skippedLines == lineOffset) {
                // After lineOffset matches the offset sits at the end of the last skipped line.
                // The next match moves it to the start of the following line, past the terminator.
                offset = matcher.end();

                // prevent offset from consuming lineterm past EOF
                if (matcher.find()) {
                    offset = matcher.start();
                }
            }
        }

        // If the input has fewer lines than lineOffset, the offset stays at 0 and the character
        // skipping is not done.
        if (charOffset < 1 || skippedLines != lineOffset) {
            // don't look further if no chars to skip or EOF reached
        } else {
            String newlines = "\n\r";
            int skippedChars = 0;
            int len = input.length();

            // The offset stops at the first '\n' or '\r', or at the end of the input. For example,
            // on "ab\ncd" with lines 0 and chars 5 it returns 2.
            for (; offset < len && skippedChars < charOffset; ++offset, ++skippedChars) {
                if (newlines.indexOf(input.charAt(offset)) == -1) {
                    // not a line terminator, keep skipping
                } else {
                    // stop at the end of the line
                    break;
                }
            }
        }

        return offset;
    }
}
