/*
 * Reads a character sequence one line at a time by handing read, size and position to a
 * scanner-backed format whose regex matches whole lines.
 */
package generic.io;

public class LineInputDataFormat implements InputDataFormat {

	/**
	 * Multiline mode makes ^ and $ match at line breaks, and the single group makes each match one
	 * token: the line text without its terminator.
	 */
	public static final String MATCH_ENTIRE_LINE_REGEX = "(?m)^(.*)$";
	
	protected InputDataFormat format;
	
	public LineInputDataFormat(CharSequence input) {
		init(input);
	}
	
	private void init(CharSequence input) {
		RegexDataScanner scanner= new RegexDataScanner(input);
		scanner.setRegex(MATCH_ENTIRE_LINE_REGEX);
		InputDataFormat format= new DataScannerInputDataFormat(scanner);
		this.format= format;
	}
	
	@Override
	public void init(DataFormatContext ctx) throws Exception {
	}

	@Override
	public void destroy() throws Exception {
	}

	@Override
	public DataObject read() throws Exception {
		return format.read();
	}

	@Override
	public int size() throws Exception, UnsupportedOperationException {
		return format.size();
	}

	@Override
	public int position() throws Exception, UnsupportedOperationException {
		return format.position();
	}

}
