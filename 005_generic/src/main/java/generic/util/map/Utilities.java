package generic.util.map;

final class Utilities
{
	/** Prevents instantiation of a new instance of this class. */
	private Utilities()
	{
		throw new NoSuchMethodError( "Utilities cannot be instantiated." );
	} 

	/** Generates a regular expression from a wildcarded pattern, without
	  * '(' ')' groupings.
	  */
	public static String regexFor( final CharSequence pattern )
	{
		return regexFor(pattern, false);
	}

	/**
	  * Generates a regular expression from a wildcarded pattern, optionally
	  * wrapping each wildcard in '(' ')' groupings.
	  *
	  * @return the converted regular expression equivalent.
	  */
	public static String regexFor( final CharSequence pattern, final boolean wantGroups )
	{
		final StringBuilder regex = new StringBuilder();
		int len = pattern.length();
		int i = 0;
		while ( i < len )
		{
			char c = pattern.charAt(i++);
			if ( c == '*' || c == '+' )
			{
				final char c2 = ( i < len ) ? pattern.charAt(i) : (char)-1;
				final boolean escaped = c2 == c;
				if ( !escaped )   // unescaped '*' or '+' becomes a wildcard
				{
					// "*" becomes ".*" and "+" becomes ".+", or "(.*)" and "(.+)" with groups.
					regex.append( wantGroups ? '(' + "." + c + ')' : "." + c );
					continue;
				}
				// Consumes the second character of the pair; the backslash plus c then yield a
				// literal "\*" or "\+".
				i++;
				regex.append( '\\' );
			}
			switch ( c )
			{
			// Regex metacharacters are escaped so they match themselves. '*' and '+' reach here
			// only from an escaped pair and already have their backslash.
			case '.':
			case '<':
			case '>':
			case '\\':
			case '?':
			case '!':	// not
			case '|':	// or
			case '^':
			case '{':
			case '}':
			case '(':
			case ')':
			case '[':
			case ']':
			case '$':
			case '=':
			case '#':
				regex.append( '\\' );
			} // switch
			regex.append( c );
		}
		return regex.toString();
	} // regexFor() 

}
