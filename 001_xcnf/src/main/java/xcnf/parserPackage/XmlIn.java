package xcnf.parserPackage;

/**
 * Reads a flat sequence of XML elements with text content, such as
 * "&lt;anzeige&gt;..&lt;/anzeige&gt;&lt;groupEnabled&gt;0&lt;/groupEnabled&gt;", one element at a time.
 */
public class XmlIn {

    private final String xml;
    private int pos;
    private String tag;

    public XmlIn(String xml) {
        this.xml = xml;
    }

    /**
     * The name of the next start tag, null at the end.
     */
    public String getSTag() {
        final int open = xml.indexOf('<', pos);
        // A closing tag before any start tag ends the sequence, just as the end of the text does.
        if (open < 0 || xml.startsWith("</", open)) {
            return null;
        }
        final int close = xml.indexOf('>', open);
        if (close < 0) {
            return null;
        }
        // Only the name before the first whitespace is kept, so "<a x='1'>" gives "a".
        tag = xml.substring(open + 1, close).trim().split("\\s+")[0];
        pos = close + 1;
        return tag;
    }

    /**
     * The text up to the end tag of the last start tag; reading goes on after the end tag.
     */
    public String getContents() {
        final String endTag = "</" + tag + ">";
        // Without an end tag the contents run to the end of the text.
        int end = xml.indexOf(endTag, pos);
        if (end < 0) {
            end = xml.length();
        }
        final String contents = xml.substring(pos, end);
        // The min keeps the position within the text when the end tag is missing.
        pos = Math.min(xml.length(), end + endTag.length());
        return contents;
    }
}
