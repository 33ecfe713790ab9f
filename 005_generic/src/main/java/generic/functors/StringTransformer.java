package generic.functors;

import org.apache.commons.collections.Transformer;

/**
 * Transforms any non-null input into a {@link java.lang.String}, using {@link String#valueOf(Object)}.
 */
public enum StringTransformer implements Transformer {
	INSTANCE;


	 @Override
     public Object transform(final Object input) {
		 // null stays null rather than becoming the text "null".
		 return (null == input)
		 	? null
		 	: String.valueOf (input);
     }

}
