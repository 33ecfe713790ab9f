package xcnf.util;

import java.text.ParseException;
import java.util.Properties;

import xcnf.app.XCNFProperties;
import xcnf.basicPackage.IViewModel;

/**
 * replaces the ${name} tokens of view queries by the properties of the context (e.g. ${dstid})
 */
public final class PropertyUtilities {
    private PropertyUtilities() {
    }

    /**
     * @throws ParseException at a token without closing brace or without property
     */
    public static String replaceProperties(String text, Properties props) throws ParseException {
        StringBuilder result = new StringBuilder(text.length());
        int pos = 0;
        int start;
        // Tokens are scanned left to right from pos. A value is appended as it is, so a "${"
        // inside a value is never replaced again.
        while ((start = text.indexOf("${", pos)) >= 0) {
            // The first '}' after "${" closes the token, so a property name cannot contain '}'.
            int end = text.indexOf('}', start);
            if (end < 0) {
                throw new ParseException("unclosed token in " + text, start);
            }
            String name = text.substring(start + 2, end);
            String value = props.getProperty(name);
            if (value == null) {
                throw new ParseException("no property " + name + " for " + text, start);
            }
            // Example: "a${x}b" with x=1 appends "a" and then "1", and pos moves past the '}'. The
            // tail "b" is added after the loop, giving "a1b".
            result.append(text, pos, start).append(value);
            pos = end + 1;
        }
        return result.append(text.substring(pos)).toString();
    }

    /** replaces the tokens of a query of the model by the properties of its context */
    public static String replaceQueryTokens(String query, IViewModel model) throws ParseException {
        return replaceProperties(query, model.getViewContext().getInstance(XCNFProperties.class));
    }
}
