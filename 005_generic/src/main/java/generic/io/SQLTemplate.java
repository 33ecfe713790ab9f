/*
 * Holds an SQL template split into tokens that alternate literal text and attribute names,
 * starting with text. It renders the template with values inlined, or as a prepared statement with
 * ? placeholders plus the matching parameter array.
 */
package generic.io;

class SQLTemplate {
	
	protected String stmt;
	protected String[] tokens;
	
	public SQLTemplate(String stmt) {
		this.stmt= stmt;
		tokens= Utilities.parseTemplate(stmt);
	}
	
	public String getSQL(DataObject dob) {
		StringBuilder buf= new StringBuilder();
		String attributeName;
		Object attributeValue;
		boolean expectAttribute= false;
		for(String element : tokens) {
			if(expectAttribute) {
				attributeName= element;
				attributeValue= dob.getObject(attributeName);
				// A null value is written as the SQL keyword null; any other value is written
				// through its toString.
				buf.append(attributeValue == null ? "null" : attributeValue);
			}
			else {
				buf.append(element);
			}
			expectAttribute= !expectAttribute;
		}
		return buf.toString();
	}
	
	public String getSQLPreparedStmt() {
		StringBuilder buf= new StringBuilder();
		boolean expectAttribute= false;
		int len;
		for(String token : tokens) {
			if(expectAttribute) {
				// cut-off single quote from previous token
				if(buf.length() > 0 && buf.charAt(buf.length() - 1) == '\'')
					buf.setLength(buf.length() - 1);
				// A quote just before an attribute is removed. For example, the tokens WHERE n=',
				// x, ' produce WHERE n=? here.
				buf.append('?');
			}
			else {
				// cut-off single quote from current token
				if(token.length() > 0 && token.charAt(0) == '\'' && (len= buf.length()) > 0) {
					// The leading quote of the next text token overwrites the ? slot and is then
					// turned back into ?, so the closing quote vanishes.
					buf.setLength(len - 1);
					buf.append(token);
					buf.setCharAt(len - 1, '?');
				}
				else
					buf.append(token);
			}
			expectAttribute= !expectAttribute;
		}
		return buf.toString();
	}

	/**
	 * Liefert die Werte der Template-Attribute in der Reihenfolge ihres Auftretens.
	 */
	public Object[] getSQLParameters(DataObject dob) throws Exception {
		// Attribute names sit at the odd indexes; 5 tokens hold 2 attributes, matching the ?
		// count.
		Object[] params= new Object[tokens.length / 2];
		String attributeName;
		for(int i= 1, j= 0; i < tokens.length; i+= 2, ++j) {
			attributeName= tokens[i];
			params[j]= dob.getObject(attributeName);
		}
		return params;
	}

	/**
	 * Liefert das Original-Template ohne Umformungen zurück.
	 */
	@Override
	public String toString() {
		return stmt;
	}
	
}
