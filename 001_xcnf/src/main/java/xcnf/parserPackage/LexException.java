package xcnf.parserPackage;

/**
 * A text that does not follow the expected grammar.
 */
public class LexException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Stream puts "line n:" in front of the message where it knows the line.
     */
    public LexException(String message) {
        super(message);
    }
}
