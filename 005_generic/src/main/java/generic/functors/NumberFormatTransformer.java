/*
 * Renders Number inputs as text with the calling thread's NumberFormat from NumberTransformer, so
 * one instance can be shared across threads. Any other input, including null and strings, is
 * returned unchanged. A formatting failure is logged at debug level, and the input is returned
 * unchanged.
 */
package generic.functors;

import java.text.NumberFormat;

import org.apache.commons.collections.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NumberFormatTransformer extends NumberTransformer {
	private static final Logger LOG = LoggerFactory.getLogger(NumberFormatTransformer.class);

	public static final Transformer INSTANCE = new NumberFormatTransformer(THREAD_LOCAL_NUMBER_FORMAT);

    /**
     * Returns the singleton instance of this Transformer.
     *
     * @return the singleton instance
     */
    @SuppressWarnings("unchecked")
    public static Transformer getInstance() {
        return INSTANCE;
    }

    protected NumberFormat nf;

    public NumberFormatTransformer (final ThreadLocal<NumberFormat> numberFormatter) {
    	super (numberFormatter);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
     */
    @Override
    public Object transform (final Object input) {
	 	Object transformed = input;

		if (input instanceof Number) {
			try {
				// For example, under a default locale that groups digits with commas, Integer
				// 1234567 becomes "1,234,567".
				transformed = getNumberFormat().format(input);
			} catch (Exception ignored) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Ignored transformation failure for input: "+input, ignored);
				}
			}
		}

		return transformed;
	}

}
