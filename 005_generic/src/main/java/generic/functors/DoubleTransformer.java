package generic.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections.Transformer;

/**
 * Converts input to Double; unlike the integer transformers, fractional digits are kept.
 */
public class DoubleTransformer extends NumberTransformer {
	public static final Transformer INSTANCE = new DoubleTransformer(THREAD_LOCAL_NUMBER_FORMAT);

	/**
     * Returns the singleton instance of this Transformer.
     *
     * @return the singleton instance
     */
    @SuppressWarnings("unchecked")
    public static Transformer getInstance() {
        return INSTANCE;
    }

    /**
     * Constructor for DoubleTransformer.
     * @param numberFormatter
     */
    public DoubleTransformer(ThreadLocal<NumberFormat> numberFormatter) {
    	super(numberFormatter);
    }

    /**
     * Performs this transformation of <code>input</code> into a Double {@link Number} instance,
     * using the {@link #getNumberFormat() NumberFormat} supplied at creation time.
     * If that parse fails, it falls back to {@link Double#valueOf(String)}.
     * @param input any {@link String} as a {@link Number}, a {@link Number} instance (or sub-class).  <code>null</code> if null or blank.
     */
    @Override
    public Object transform(final Object input) {
    	Object output;

	 	if (input instanceof Double)
	 		output = input;
	 	else
			if (input instanceof Number) {
				output = Double.valueOf(((Number)input).doubleValue());
			} else if ((null != input)) {
				String s = input.toString();
				if (null != s) {
	                s = s.trim();
	                int len = s.length();

	                if (len > 0) {
	                    try {
							// try and parse with the currently configured formatter.
							ParsePosition pp = new ParsePosition (0);
							Number number = getNumberFormat().parse(s, pp);
							// Keeps a parsed Double as is and widens a parsed Long, e.g. "42"
							// becomes 42.0.
							output = (number instanceof Double) ? number : Double.valueOf(number.doubleValue());

							// Parsing must consume the whole trimmed text, otherwise fall back to
							// Double.valueOf.
							if (pp.getErrorIndex() != -1 || pp.getIndex() < len)
								throw new NumberFormatException ("Failed to transform input object:\""+input+"\"");

						} catch (Exception ex1) {
							// if that fails, try using Double.valueOf ()
	                    	try {
	                    		// Accepts forms the locale formatter rejects, such as exponent
	                    		// notation or "NaN".
	                    		output = Double.valueOf(s);
	                    	} catch (Exception ex2) {
	                    		// Both failures are chained under the thrown
	                    		// NumberFormatException.
	                    		ex2.initCause(ex1);
	                    		NumberFormatException nfe = new NumberFormatException ();
	                    		nfe.initCause(ex2);
	                    		throw nfe;
	                    	}
	                    }
					} else {
						output = null;
					}
			 	} else {
			 		output = null;
		 		}
	 		} else {
		 		output = null;
			}

    	return output;
    }

}
