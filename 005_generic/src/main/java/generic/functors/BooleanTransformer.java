/*
 * Maps an object to a Boolean: Boolean input passes through and null gives null. Any other object
 * is judged by its trimmed toString text, where only "true" in any case or "1" gives TRUE.
 */
package generic.functors;

import org.apache.commons.collections.Transformer;

public enum BooleanTransformer implements Transformer {
		INSTANCE;

	 @Override
     public Object transform(final Object input) {


	 	if (input instanceof Boolean)
	 		return input;


        if (null != input) {
            String s = input.toString();
            if (null == s)
            	return null;
            
            s = s.trim();
            
            // So " TRUE " gives TRUE, while "yes", "0" or blank text give FALSE.
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
            	return Boolean.TRUE;
            } else {
            	return Boolean.FALSE;
            }
        } else {
        	return null;
		}

	}

}
