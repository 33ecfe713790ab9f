/*
 * Converts an object to a Long. Long input passes through, and other Numbers go through longValue.
 * Non-blank text is parsed by the calling thread's NumberFormat, must have no fraction and no
 * trailing text, and otherwise falls back to Long.valueOf. Null or blank text gives null, and text
 * that both parsers reject raises NumberFormatException.
 */
package generic.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections.Transformer;

public class LongTransformer extends NumberTransformer {
	public static final Transformer INSTANCE = new LongTransformer(THREAD_LOCAL_NUMBER_FORMAT);

	/**
     * Returns the singleton instance of this Transformer.
     *
     * @return the singleton instance
     */
    @SuppressWarnings("unchecked")
    public static Transformer getInstance() {
        return INSTANCE;
    }

    public LongTransformer(ThreadLocal<NumberFormat> numberFormatter) {
    	super(numberFormatter);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
     */
    @Override
    public Object transform(final Object input) {
    	Object output;

	 	if (input instanceof Long)
	 		output = input;
	 	else
			if (input instanceof Number) {
				// Fractions are truncated, so a Double 2.9 becomes 2.
				output = Long.valueOf(((Number)input).longValue());
			} else if (null != input) {
				String s = input.toString();
				int len;

				if (null != s) {
	                s = s.trim();
	                len = s.length();

	                if (len > 0) {
	                    try {
	                    	// try and parse with the currently configured formatter.
	                    	ParsePosition pp = new ParsePosition (0);
	                    	// Null for unparsable text, which makes longValue throw
	                    	// NullPointerException and sends control to the fallback.
	                    	Number number = getNumberFormat().parse(s, pp);
	                    	output = Long.valueOf(number.longValue());

	                    	// Also covers range, since text beyond long range parses as a Double.
	                    	// "10000000000000000000" gives 1.0E19, and longValue saturates at
	                    	// 9223372036854775807. The comparison fails, and Long.valueOf rejects
	                    	// the text as well.
	                    	if (number instanceof Double) {
		                    	Double d = (Double)number;
		                    	Double d2 = Double.valueOf(number.longValue());

		                    	if (!d.equals(d2))
		                    		throw new NumberFormatException ("Significant fractional digits encountered:\"" + input + "\"");
	                    	}

	                    	// Trailing characters such as the "x" in "12x" leave the index below
	                    	// the trimmed length.
	                    	if (pp.getErrorIndex() != -1 || pp.getIndex() < len)
		                    	throw new NumberFormatException ("Failed to transform input object:\""+input+"\"");

	                    } catch (Exception ex1) {
	                    	// if that fails, try using Long.valueOf ()
	                    	try {
	                    		// Accepts text such as "+5", which the default formatter, having
	                    		// no plus prefix, cannot parse.
	                    		output = Long.valueOf (s);
	                    	} catch (Exception ex2) {
	                    		// Chains ex1 under ex2 under the thrown exception, keeping both
	                    		// failures.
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
