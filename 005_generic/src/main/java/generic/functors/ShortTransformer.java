/*
 * Converts an object to a Short. Short input passes through, and other Numbers are narrowed with
 * shortValue. Non-blank text is parsed by the calling thread's NumberFormat with range, fraction
 * and trailing-text checks; any failed check falls back to Short.valueOf. Null or blank text gives
 * null, and text that both parsers reject raises NumberFormatException.
 */
package generic.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections.Transformer;

public class ShortTransformer extends NumberTransformer {
	public static final Transformer INSTANCE = new ShortTransformer(THREAD_LOCAL_NUMBER_FORMAT);

	/**
     * Returns the singleton instance of this Transformer.
     *
     * @return the singleton instance
     */
    @SuppressWarnings("unchecked")
    public static Transformer getInstance() {
        return INSTANCE;
    }


	public ShortTransformer (final ThreadLocal<NumberFormat> numberFormatter) {
		super (numberFormatter);
	}

     /* (non-Javadoc)
 * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
 */
	@Override
	public Object transform(final Object input) {
    	Object output;

	 	if (input instanceof Short)
	 		output = input;
	 	else
	 	if (input instanceof Number)
	 		output = Short.valueOf (((Number)input).shortValue());
	 	else
			if (null != input) {
				String s = input.toString();
				int len;

				if (null != s) {
	                s = s.trim();
	                len = s.length();

	                if (len > 0) {
	                    try {
	                    	// try and parse with the currently configured formatter.
	                    	ParsePosition pp = new ParsePosition (0);
	                    	Number number = getNumberFormat().parse(s, pp);
	                    	// Checked through longValue before narrowing, so "40000" is rejected
	                    	// instead of wrapping. A null parse result throws NullPointerException
	                    	// here and likewise goes to the fallback.
	                    	if (number.longValue() < Short.MIN_VALUE || number.longValue() > Short.MAX_VALUE)
	                    		throw new NumberFormatException ("Value out of range:\"" + input + "\"");
	                    	output = Short.valueOf(number.shortValue());

	                    	// "2.0" parses as Long 2 and skips this check. "2.5" parses as a
	                    	// Double and fails, because 2.5 differs from 2.0.
	                    	if (number instanceof Double) {
		                    	Double d = (Double)number;
		                    	Double d2 = Double.valueOf(number.shortValue());

		                    	if (!d.equals(d2))
		                    		throw new NumberFormatException ("Significant fractional digits encountered:\"" + input + "\"");
	                    	}

	                    	// Rejects text the formatter stopped short of: "9 apples" parses to 9
	                    	// at index 1, below length 8.
	                    	if (pp.getErrorIndex() != -1 || pp.getIndex() < len)
		                    	throw new NumberFormatException ("Failed to transform input object:\""+input+"\"");

	                    } catch (Exception ex1) {
	                    	// if that fails, try using Short.valueOf ()
	                    	try {
	                    		// Reached after any failed check; plain decimal text within
	                    		// -32768..32767, such as "+5", still succeeds here.
	                    		output = Short.valueOf (s);
	                    	} catch (Exception ex2) {
	                    		// The thrown exception's cause is ex2, which in turn carries the
	                    		// formatter failure ex1.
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
