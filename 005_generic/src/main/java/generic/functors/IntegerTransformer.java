/*
 * Converts an object to an Integer. Integer input passes through, and other Numbers are narrowed
 * with intValue. Non-blank text is parsed by the calling thread's NumberFormat and checked for
 * fractions, range and trailing text; any failed check falls back to Integer.valueOf. Null or
 * blank text gives null, and text that both parsers reject raises NumberFormatException.
 */
package generic.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections.Transformer;

public class IntegerTransformer extends NumberTransformer {
	public static final Transformer INSTANCE = new IntegerTransformer(THREAD_LOCAL_NUMBER_FORMAT);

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
     * Creates a new IntegerTransformer, configured with a particular {@link NumberFormat}.
     * @param numberFormatter a {@link ThreadLocal} container for an instance of {@link NumberFormat}.
     */
    public IntegerTransformer (ThreadLocal<NumberFormat> numberFormatter) {
    	super (numberFormatter);
    }


    /**
     * (non-Javadoc)
	 * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
	 */
	@Override
	public Object transform(final Object input) {
    	Object output;

	 	if (input instanceof Integer)
	 		output = input;
	 	else
			if (input instanceof Number) {
				// Narrowing wraps silently: a Long 3000000000 becomes -1294967296.
				output = Integer.valueOf(((Number)input).intValue());				
			} else if ((null != input)) {
				String s = input.toString();
				int len;

				if (null != s) {
	                s = s.trim();
	                len = s.length();

	                if (len > 0) {
	                    try {
	                    	// try and parse with the currently configured formatter.
	                    	ParsePosition pp = new ParsePosition (0);
	                    	// A null result for unparsable text makes intValue throw
	                    	// NullPointerException, which sends control to the fallback.
	                    	Number number = getNumberFormat().parse(s, pp);
	                    	output = Integer.valueOf(number.intValue());

	                    	// The formatter returns a Long for whole values, so "2.0" is accepted
	                    	// as 2. "2.5" comes back as a Double; 2.5 differs from 2.0, so it
	                    	// throws here and Integer.valueOf rejects it too.
	                    	if (number instanceof Double) {
		                    	Double d = (Double)number;
		                    	Double d2 = Double.valueOf(number.intValue());

		                    	if (!d.equals(d2))
		                    		throw new NumberFormatException ("Significant fractional digits encountered:\"" + input + "\"");
	                    	}

	                    	// A whole number outside int range, such as "3000000000", fails here
	                    	// and again in Integer.valueOf, so it raises NumberFormatException
	                    	// rather than wrapping.
	                    	if (number instanceof Long && number.longValue() != number.intValue())
	                    		throw new NumberFormatException ("Value out of int range:\"" + input + "\"");

	                    	// Catches text the formatter stopped short of: "7kg" parses to 7 at
	                    	// index 1, below length 3.
	                    	if (pp.getErrorIndex() != -1 || pp.getIndex() < len)
		                    	throw new NumberFormatException ("Failed to transform input object:\""+input+"\"");

	                    } catch (Exception ex1) {
	                    	// if that fails, try using Integer.valueOf ()
	                    	try {
	                    		// Accepts some text the formatter refuses. The default formatter
	                    		// has no plus prefix, so "+5" parses to null there, but
	                    		// Integer.valueOf returns 5.
	                    		output = Integer.valueOf (s);
	                    	} catch (Exception ex2) {
	                    		// The final exception's cause is ex2, which carries ex1, so both
	                    		// parse failures stay visible.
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
