/*
 * Converts an object to a Float. Float input passes through, and other Numbers go through
 * floatValue. Non-blank text is parsed by the calling thread's NumberFormat, with Float.valueOf as
 * the fallback. Null or blank text gives null, and text that both parsers reject raises
 * NumberFormatException with both failures in its cause chain.
 */
package generic.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections.Transformer;

public class FloatTransformer extends NumberTransformer {
	public static final Transformer INSTANCE = new FloatTransformer(THREAD_LOCAL_NUMBER_FORMAT);

    /**
     * Returns the singleton instance of this Transformer.
     *
     * @return the singleton instance
     */
    @SuppressWarnings("unchecked")
    public static Transformer getInstance() {
        return INSTANCE;
    }

    public FloatTransformer(ThreadLocal<NumberFormat> numberFormatter) {
    	super (numberFormatter);
    }


     /* (non-Javadoc)
 * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
 */
	@Override
	public Object transform(final Object input) {
    	Object output;
	 	if (input instanceof Float)
	 		output = input;
	 	else
	 	if (input instanceof Number)
	 		output = Float.valueOf (((Number)input).floatValue());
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
	                    	// For unparsable text this is null, so floatValue throws
	                    	// NullPointerException and control moves to the fallback.
	                    	Number number = getNumberFormat().parse(s, pp);

	                    	// No fractional-digit check here; the parsed number is simply converted.
		                    output = Float.valueOf(number.floatValue());

		                    // Trailing characters also send the text to Float.valueOf, which
		                    // accepts forms the formatter does not. For "2.5f" the formatter stops
		                    // at index 3 of 4, and Float.valueOf then returns 2.5.
		                    if (pp.getErrorIndex() != -1 || pp.getIndex() < len)
		                    	throw new NumberFormatException ("Failed to transform input object:\""+input+"\"");

	                    } catch (Exception ex1) {
	                    	// if that fails, try using Float.valueOf ()
	                    	try {
	                    		output = Float.valueOf (s);
	                    	} catch (Exception ex2) {
	                    		// The final exception's cause is ex2, which in turn carries the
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
