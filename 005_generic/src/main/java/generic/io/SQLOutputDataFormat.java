package generic.io;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Implementation of {@linkplain OutputDataFormat} using SQL {@linkplain Statement}s
 * instances of SQL templates.
 *
 */
public abstract class SQLOutputDataFormat implements OutputDataFormat {

	// class-level constants

	/**
	 * <code>String</code> instance:<br>
	 * Zu verwendendes SQL-Template.
	 */
	public static final String SQL_STATEMENT= "SQLStatement";
	
	/**
	 * <code>Boolean</code> instance:<br>
	 * Führt ein SQL-Fehler zum Fehler der Applikation?
	 * Standard ist <code>false</code>.
	 */
	public static final String FAIL_ON_ERROR= "FailOnError";
	
	/**
	 * <code>Number</code> instance:<br>
	 * Intervall zwischen den DB-Commits in Anzahl geschriebener Objekte.
	 */
	public static final String COMMIT_INTERVAL= "CommitInterval";

	// instance attributes
	
	protected DataFormatContext context;	
	protected SQLTemplate[] templates;
	protected boolean failOnError;
	protected int commitInterval;
	protected int count;
	protected boolean failures;

	// publics
	
	/**
	 * Gibt den Kontext der Datenausführungsschicht zurück, welcher in
	 * {@link #init(DataFormatContext)} gesetzt wird.
	 * 
	 * @return
	 */
	public final DataFormatContext getDataFormatContext() {
		return context;
	}
	
	/**
	 * Implementiert die Initialisierung der Ausgabe von {@linkplain DataObject}
	 * Instanzen in einer SQL-Datenbank.
	 * <p>
	 * Die relevanten Planparameter mit ihren Typen sind in den Konstanten-Attributen
	 * dieser Klasse dokumentiert.
	 * 
	 * @param ctx Planungskontext mit erforderlichen Konfigurationsdaten für Datenausführungsschicht.
	 * 
	 * @throws Exception
	 */
	public void init(DataFormatContext ctx) throws Exception {
		context= ctx;
		ArrayList<SQLTemplate> list= new ArrayList<SQLTemplate>();
		Object stmt;
		int i= 0;
		// Reads SQLStatement1, SQLStatement2, ... and stops at the first missing index, so a gap
		// ends the list.
		while((stmt= ctx.getDataFormatProperty(SQL_STATEMENT+(++i))) != null)
			list.add(new SQLTemplate((String) stmt));
		// With no statements the array is empty and write runs no SQL.
		templates= new SQLTemplate[list.size()];
		list.toArray(templates);
		Boolean failOnError= (Boolean) ctx.getDataFormatProperty(FAIL_ON_ERROR);
		if(failOnError != null)
			this.failOnError= failOnError;
		Number commitInterval= (Number) ctx.getDataFormatProperty(COMMIT_INTERVAL);
		// Zero or negative leaves automatic commits off.
		if(commitInterval != null)
			this.commitInterval= commitInterval.intValue();
	}

	/**
	 * Liefert die Datenbank-Verbindung.
	 * Wird passend zur initialisierten SQL-Engine implementiert, z.B. folgendermaßen:
	 * <code>
	 * return DriverManager.getConnection(url);
	 * </code>
	 *
	 * @return
	 * @throws SQLException
	 */
	public abstract Connection getConnection() throws SQLException;

	// implements OutputDataFormat
	
	public void write(DataObject dob) throws DataFormatException {
		try {
			// Kept outside the loop so the error message names the statement that failed.
			String sql= null;
			Connection conn= getConnection();
			try {
				for(SQLTemplate element : templates) {
					sql= element.getSQLPreparedStmt();
					try(PreparedStatement stmt= conn.prepareStatement(sql)) {
						Object[] params= element.getSQLParameters(dob);
						for(int j= 0; j < params.length; ++j)
							stmt.setObject(j + 1, params[j]);
						stmt.execute();
					}
				}
			}
			catch(SQLException sqle) {
				throw new DataFormatException(dob, "Failed to execute query: " + sql, sqle);
			}
			catch(RuntimeException rex) {
				throw rex;
			}
			catch(Exception ex) {
				throw new DataFormatException(dob, "Failed to execute query: " + sql, ex);
			}
			// Counts only objects for which every template ran.
			count++;
			// E.g. interval 100 commits after the 100th, 200th, ... object.
			if(commitInterval > 0 && count % commitInterval == 0)
				conn.commit();
		}
		catch(SQLException sqle) {
			throw new DataFormatException(null, sqle);
		}
		catch(DataFormatException ex) {
			throw ex;
		}
	}

}
