package generic.util.map;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A map whose keys are regular expressions. {@link #put} stores a value under a regex; a lookup
 * with a plain key finds the value of the first stored regex, in the order of putting, that
 * matches the whole key. {@link #entrySet()} lists the regexes as keys.
 */
public class RegexMap extends AbstractMap {

	/** The values by regex, in the order of putting. */
	protected Map entries = new LinkedHashMap();

	/** The compiled patterns by regex. */
	protected Map<Object, Pattern> patterns = new HashMap<Object, Pattern>();

	public Object put(Object regex, Object value) {
		// Compiling comes first, so an invalid regex throws PatternSyntaxException and nothing is
		// stored. Putting the same regex again keeps its original position in the lookup order.
		patterns.put(regex, Pattern.compile(regex.toString()));
		return entries.put(regex, value);
	}

	/**
	 * Returns the stored regex that matches the key, or null if none does.
	 */
	protected Object findRegex(Object key) {
		// String.valueOf turns a null key into "null", which is then matched like any other key.
		String str = String.valueOf(key);
		for (Object regex : entries.keySet()) {
			// matches() must cover the whole key. For example, "a.c" finds "abc" but not "abcd".
			if (patterns.get(regex).matcher(str).matches()) {
				return regex;
			}
		}
		return null;
	}

	public boolean containsKey(Object key) {
		return findRegex(key) != null;
	}

	public Object get(Object key) {
		Object regex = findRegex(key);
		return regex == null ? null : entries.get(regex);
	}

	/**
	 * Removes the entry of the first matching regex, which may serve other keys as well.
	 */
	public Object remove(Object key) {
		Object regex = findRegex(key);
		if (regex == null) {
			return null;
		}
		patterns.remove(regex);
		return entries.remove(regex);
	}

	public Set entrySet() {
		return entries.entrySet();
	}
}
