/*
 * Prepares one statement per SQL template during init and reuses those statements for every write.
 * Each write binds the template's attribute values in order, runs every statement and calls
 * commit() every commitInterval objects. Failures set the failures flag and are rethrown as
 * DataFormatException. write needs init to have run first, since preparedStmts is only filled
 * there.
 */
package generic.io;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Implementation of {@linkplain OutputDataFormat} using SQL {@linkplain PreparedStatement}s
 * instances of SQL templates.
 *
 */
public abstract class SQLPreparedOutputDataFormat extends SQLOutputDataFormat {

	// instance attributes
	
	protected PreparedStatement[] preparedStmts;
	
	@Override
	public void init(DataFormatContext ctx) throws Exception {
		// This call must come first, because it fills templates and the commit settings that
		// initPreparedStatements and write read.
		super.init(ctx);
		initPreparedStatements();
	}
	
	protected void initPreparedStatements() throws SQLException {
		Connection conn= getConnection();
		preparedStmts= new PreparedStatement[templates.length];
		// Statement i is prepared from templates[i], and write depends on that same index pairing
		// to bind the right parameters.
		for(int i= 0; i < templates.length; ++i) {
			String sql= templates[i].getSQLPreparedStmt();
			preparedStmts[i]= conn.prepareStatement(sql);
		}
	}
	
	public void destroy() throws SQLException {
		destroyPreparedStatements();
	}

	protected void destroyPreparedStatements() {
		// After this loop preparedStmts is null, so write cannot run again until the statements
		// are prepared anew.
		for(PreparedStatement stmt : preparedStmts)
			closeQuietly(stmt);
		preparedStmts= null;
	}

	public void write(DataObject dob) throws DataFormatException {
		for(int i= 0; i < preparedStmts.length; ++i) {
			PreparedStatement stmt= preparedStmts[i];
			try {
				Object[] params= templates[i].getSQLParameters(dob);
				for(int j= 0; j < params.length; ++j) {
					Object param= params[j];
					try {
						// JDBC parameters are 1-based, so value j binds to placeholder j + 1.
						stmt.setObject(j + 1, param);
					}
					catch(SQLException sqlex) {
						// The message names the 1-based column and, when metadata exists, the
						// attribute name and class at index j.
						DataObjectMetaData metaData= dob.getMetaData();
						StringBuilder sb= new StringBuilder();
						sb.append("Fehler beim Schreiben in Zielspalte ");
						sb.append(j + 1);
						if(metaData != null) {
							sb.append(" (");
							sb.append("Name=");sb.append(metaData.getAttributeName(j));
							sb.append(',');
							sb.append("Typ=");sb.append(metaData.getAttributeClass(j));
							sb.append(')');
						}
						sb.append(" für Wert ");
						sb.append(param);
						sb.append(" vom Typ ");
						sb.append(param == null ? "null" : param.getClass().getName());
						sb.append(':');
						sb.append(sqlex.getMessage());
						String message= sb.toString();
						throw new DataFormatException(dob, message, sqlex);
					}
				}
				// Runs each template via execute and closes any result unread.
				if(stmt.execute())
					closeQuietly(stmt.getResultSet());
			}
			catch(DataFormatException ex) {
				// A binding failure rolls back before it is rethrown; other exceptions below are
				// wrapped without a rollback.
				rollback();
				failures= true;
				throw ex;
			}
			catch(Exception ex) {
				failures= true;
				String message= "Fehler beim Ausführen der Query: " + templates[i] + " für: " + dob;
				throw new DataFormatException(dob, message, ex);
			}
			finally {
				// Parameters are cleared whether the statement succeeds or fails, so values never
				// carry over into the next write.
				clearParametersQuietly(stmt);
			}
		}
		// count only grows once every statement has succeeded. With commitInterval 100, commit
		// runs after the 100th, 200th and later writes; a value of 0 or less turns periodic
		// commits off.
		count++;
		if(commitInterval > 0 && count % commitInterval == 0)
			commit();
	}
	
	// utility
	
	protected static void closeQuietly(ResultSet rs) {
		try {
			close(rs);
		}
		catch(SQLException ex) {
			// ignorieren
		}
	}
	
	protected static void close(ResultSet rs) throws SQLException {
		if(rs != null)
			rs.close();
	}
	
	protected static void closeQuietly(Statement stmt) {
		try {
			close(stmt);
		}
		catch(SQLException ex) {
			// ignorieren
		}
	}
	
	protected static void close(Statement stmt) throws SQLException {
		if(stmt != null)
			stmt.close();
	}

	protected static void clearParametersQuietly(PreparedStatement stmt) {
		try {
			stmt.clearParameters();
		}
		catch(SQLException sqlex) {
			// no cleanup required
		}
	}

}
