package generic.io;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A scanner that yields the groups of successive matches of a
 * {@linkplain #setRegex(String) regular expression} on a character sequence as tokens.
 * <p>
 * If the regex has no capturing groups the entire match is a token, otherwise each
 * capturing group of a match is a token.
 * Without a regex no tokens are produced.
 * <p>
 * Comment indicators are not supported.
 * <p>
 * This implementation is <u>not</u> thread-safe!
 *
 */
public class RegexDataScanner extends AbstractDataScanner {
	
	/**
	 * Offset just past the last match, reported by position.
	 */
	protected int nread;
	protected CharSequence input;
	protected Pattern regex;
	protected Matcher matcher;
	/**
	 * Groups 2..n of the last match waiting to be returned, so one match can yield several tokens.
	 */
	protected LinkedList<String> groupCache= new LinkedList<String>();
	/**
	 * Stays false once find fails, so later calls return null without searching again.
	 */
	protected boolean moreFollows= true;
	
	public RegexDataScanner(CharSequence input) {
		this.input= input;
	}
	
	/**
	 * 
	 * @param regex Note that regular expressions use special syntax!
	 */
	public void setRegex(String regex) throws PatternSyntaxException {
		this.regex= Pattern.compile(regex);
	}
	
	/**
	 * 
	 * @return the pattern of the regex; requires a regex to have been set
	 */
	public String getRegex() {
		return regex.pattern();
	}

	@Override
	public void setCommentIndicators(String commentIndicators) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String scanToken() {
		String token= null;
		// get next match
		if(!groupCache.isEmpty()) {
			token= groupCache.removeFirst();
		}
		else if(regex != null) {
			// Matcher is created lazily so setRegex may be called after construction.
			if(matcher == null)
				matcher= regex.matcher(input);
			// The assignment records whether a match was found; the short circuit skips find after
			// exhaustion.
			if(moreFollows && (moreFollows= matcher.find())) {
				// Counts matches, not tokens.
				++rowread;
				int count;
				if((count= matcher.groupCount()) == 0) {
					String match= matcher.group();
					token= ensureToken(match);
				}
				else {
					String match= matcher.group(1);
					// remaining groups are cached for the following calls
					token= ensureToken(match);
					// Post-increment starts at group 2 and runs through count, e.g. count 3 caches
					// groups 2 and 3.
					for(int group= 1; group++ < count;) {
						match= matcher.group(group);
						groupCache.add(ensureToken(match));
					}
				}
				// number of characters read
				nread= matcher.end();
			}
		}
		return token;
	}
	
	/**
	 * Clears pending groups and re-enables searching.
	 */
	public void reset() {
		groupCache.clear();
		moreFollows= true;
		matcher= null;
		nread= 0;
		super.reset();
	}

	@Override
	public int position() {
		return nread;
	}

}
