/*
 * Converts dates and date text to java.sql.Date. A java.sql.Date passes through, and any other
 * java.util.Date is copied by its millisecond value. Non-blank text is parsed with the calling
 * thread's DateFormat from DateTransformer. Null, blank or unparsable input gives null, and a
 * parse failure is logged at debug level.
 */
package generic.functors;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;

import org.apache.commons.collections.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLDateTransformer extends DateTransformer {
	private static final Logger LOG = LoggerFactory.getLogger(SQLDateTransformer.class);

	/**
     * A singleton instance that uses the THREAD_LOCAL_DATE_FORMAT ThreadLocal date formatter.
     */
	public static final Transformer INSTANCE = new SQLDateTransformer(THREAD_LOCAL_DATE_FORMAT);
	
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
    * Construct a new SQLDateTransformer Object
    * @param dateFormatter
    */
   public SQLDateTransformer(ThreadLocal<DateFormat> dateFormatter) {
	   super(dateFormatter);
   }

   /* (non-Javadoc)
     * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
     */
    @Override
    public Object transform(final Object input) {
        Object output = null;
    	String s;
	 	if (input instanceof java.sql.Date) {
                output = input;
        } else if (input instanceof java.util.Date) {
            // Keeps the full millisecond value, time of day included. A Timestamp lands here too,
            // because it extends java.util.Date.
            output = new java.sql.Date (((java.util.Date)input).getTime());

	 	} else if ((null != input) && (null != (s = input.toString())) && ((s = s.trim()).length() > 0)) {

	 		try {
				// Only ParseException is caught, so any other runtime failure from the formatter
				// reaches the caller.
				final long date = getDateFormat().parse(s).getTime();
				output = new java.sql.Date (date);
			} catch (ParseException ignored) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Ignored transformation failure for input: "+input, ignored);
				}
			}
		}

        return output;
    }
}
