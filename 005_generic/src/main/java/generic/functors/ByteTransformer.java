/*
 * Converts an object to a Byte. Byte input passes through, and other Numbers are narrowed.
 * Non-blank text is parsed first by the calling thread's NumberFormat from NumberTransformer, then
 * by Byte.valueOf if any formatter check throws. Null, null text or blank text gives null, and
 * text that both parsers reject raises a NumberFormatException.
 */
package generic.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections.Transformer;

public class ByteTransformer extends NumberTransformer {
	/**
	 * Bound to the inherited thread-local formatter, so each thread parses with its own
	 * NumberFormat while sharing this instance.
	 */
	public static final Transformer INSTANCE = new ByteTransformer(THREAD_LOCAL_NUMBER_FORMAT);

	/**
     * Returns the singleton instance of this Transformer.
     *
     * @return the singleton instance
     */
    @SuppressWarnings("unchecked")
    public static Transformer getInstance() {
        return INSTANCE;
    }


	public ByteTransformer (ThreadLocal<NumberFormat> numberFormatter) {
		super (numberFormatter);
	}

     /* (non-Javadoc)
 * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
 */
	@Override
	public Object transform(final Object input) {
    	Object output;
	 	if (input instanceof Byte)
	 		output = input;
	 	else
	 	if (input instanceof Number)
	 		output = Byte.valueOf (((Number)input).byteValue());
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
	                    	// The formatter returns null when nothing at the start of the text
	                    	// parses, as with "abc". The byteValue call then throws
	                    	// NullPointerException, which the catch handles like any other
	                    	// rejection.
	                    	Number number = getNumberFormat().parse(s, pp);
	                    	output = Byte.valueOf(number.byteValue());

	                    	// Rejects values that narrowing would change, e.g. "1.5" parses to 1.5
	                    	// but byteValue gives 1.0, so it throws; a Long out of byte range
	                    	// throws below.
	                    	if (number instanceof Double) {
		                    	Double d = (Double)number;
		                    	Double d2 = Double.valueOf(number.byteValue());

		                    	if (!d.equals(d2))
		                    		throw new NumberFormatException ("Significant fractional digits encountered:\"" + input + "\"");
	                    	}

	                    	if (number instanceof Long && number.longValue() != number.byteValue())
	                    		throw new NumberFormatException ("Value out of byte range:\"" + input + "\"");

	                    	// Rejects text the formatter stopped short of: "12x" parses to 12 with
	                    	// index 2, below length 3.
	                    	if (pp.getErrorIndex() != -1 || pp.getIndex() < len)
		                    	throw new NumberFormatException ("Failed to transform input object:\""+input+"\"");

	                    } catch (Exception ex1) {
	                    	// if that fails, try using Byte.valueOf ()
	                    	try {
	                    		// Every throw in the try block lands here, so the formatter checks
	                    		// only decide whether Byte.valueOf gets a second try. "300" fails
	                    		// both, while plain decimal text in -128..127 passes either way.
	                    		output = Byte.valueOf (s);
	                    	} catch (Exception ex2) {
	                    		// The thrown exception's cause is ex2, whose own cause is ex1, so
	                    		// both failures show in the stack trace.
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
