package xcnf.app;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.DataSourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.authentication.generated.Codec;
import xcnf.authentication.generated.DatabaseConfiguration;

/**
 * pooled data source of a context (tomcat-jdbc) with one transaction at a time.
 * <p>
 * While a transaction is open every connection handed out is the transaction's connection, and
 * closing it does not end the transaction; {@link #commit()} and {@link #rollback()} do. Without a
 * transaction {@link #getConnection()} returns a pooled connection in auto-commit mode.
 * {@link #beginTransaction()} calls nest: only the outermost commit commits.
 */
public class XCNFDataSource extends org.apache.tomcat.jdbc.pool.DataSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(XCNFDataSource.class);

    /** system property: comma separated classpath scripts that make a fresh database */
    public static final String PROP_INIT_SCRIPTS = "xcnf.db.initScripts";

    /** the scripts a fresh H2 database gets, in this order */
    public static final String DEFAULT_INIT_SCRIPTS = "xcnf/sql/001_xcnf_tables.sql,xcnf/h2/oracle/functions.sql,"
            + "xcnf/sql/002_xcnf_views.sql,xcnf/sql/003_h2_dictionary.sql,perla8/sql/perla-tables.sql,"
            + "perla8/sql/perla-views.sql";

    /** table whose absence marks a fresh database */
    private static final String MARKER_TABLE = "XCNF_VIEW";

    /**
     * Set from open() until end(); auto-commit is off while it is held here.
     */
    private Connection txConnection;

    /**
     * Begins not yet matched by commit or rollback. It is 0 while a connection opened by
     * getTransactionConnection waits for its first beginTransaction. When it is above 0 there are
     * txDepth - 1 savepoints: three begins give depth 3 and two savepoints.
     */
    private int txDepth;

    /** one savepoint per nested {@link #beginTransaction()}, innermost first */
    private final Deque<Savepoint> savepoints = new ArrayDeque<>();

    public XCNFDataSource(Properties poolProperties) {
        // The keys are the tomcat-jdbc pool property names (url, username, password,
        // driverClassName, ...).
        super(DataSourceFactory.parsePoolProperties(poolProperties));
    }

    /**
     * pool for the database configuration delivered by the data-source configuration provider
     */
    public static XCNFDataSource create(DatabaseConfiguration database) throws SQLException {
        // Settings go in first, so the driver, url and user fields below override keys of the same
        // name.
        Properties props = new Properties();
        if (database.getSettings() != null) {
            for (DatabaseConfiguration.Settings.Entry entry : database.getSettings().getEntry()) {
                props.setProperty(entry.getKey(), entry.getValue());
            }
        }
        if (database.getJdbcDriverClassName() != null) {
            props.setProperty("driverClassName", database.getJdbcDriverClassName());
        }
        // Checked after the settings: a url key in the settings alone does not count.
        if (database.getJdbcUrl() == null) {
            throw new SQLException("Keine JDBC-URL konfiguriert (xcnf.jdbc.url oder xcnf.configFile).");
        }
        props.setProperty("url", database.getJdbcUrl());
        if (database.getDbUser() != null) {
            // Only plain passwords are accepted; an encoded password is refused here rather than
            // handed to the driver.
            if (database.getDbUser().getCodec() != null && database.getDbUser().getCodec() != Codec.NONE) {
                throw new SQLException("Passwort-Codec " + database.getDbUser().getCodec().value()
                        + " wird nicht unterst\u00fctzt.");
            }
            if (database.getDbUser().getUserName() != null) {
                props.setProperty("username", database.getDbUser().getUserName());
            }
            if (database.getDbUser().getPassword() != null) {
                props.setProperty("password", database.getDbUser().getPassword());
            }
        }
        return new XCNFDataSource(props);
    }

    /**
     * opens a connection (so a wrong login fails here) and runs the scripts of
     * {@value #PROP_INIT_SCRIPTS} when the database has no xcnf tables yet
     */
    public void initialize() throws SQLException {
        // Inside an open transaction this is the transaction connection, which this try block
        // leaves open.
        try (Connection conn = getConnection()) {
            try (ResultSet rs = conn.getMetaData().getTables(null, null, MARKER_TABLE, null)) {
                if (rs.next()) {
                    return;
                }
            }
            // The property replaces the whole list; empty entries, as from a trailing comma, are
            // skipped below.
            for (String script : System.getProperty(PROP_INIT_SCRIPTS, DEFAULT_INIT_SCRIPTS).split(",")) {
                script = script.trim();
                if (script.isEmpty()) {
                    continue;
                }
                // If the marker table has already been created, a skipped script is not retried on
                // a later start.
                if (XCNFDataSource.class.getClassLoader().getResource(script) == null) {
                    LOGGER.warn("init script {} not on the classpath, skipped", script);
                    continue;
                }
                LOGGER.info("fresh database, running {}", script);
                // H2 syntax; the classpath: prefix lets H2 read the script from the classpath.
                try (PreparedStatement stmt = conn.prepareStatement("RUNSCRIPT FROM ? CHARSET 'UTF-8'")) {
                    stmt.setString(1, "classpath:/" + script);
                    stmt.execute();
                }
            }
        }
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        // Synchronized with the transaction methods; during a transaction every caller, from any
        // thread, shares its connection.
        return txConnection == null ? super.getConnection() : unclosable(txConnection);
    }

    /**
     * @return the connection of the open transaction, opening one if there is none
     */
    public synchronized Connection getTransactionConnection() throws SQLException {
        // Opens without raising txDepth, so isInTransaction stays false until beginTransaction.
        if (txConnection == null) {
            open();
        }
        return unclosable(txConnection);
    }

    /** @return true inside {@link #beginTransaction()} ... commit/rollback */
    public synchronized boolean isInTransaction() {
        return txDepth > 0;
    }

    public synchronized void beginTransaction() {
        if (txConnection == null) {
            try {
                open();
            } catch (SQLException e) {
                throw new IllegalStateException("can't begin transaction", e);
            }
        } else if (txDepth > 0) {
            try {
                savepoints.push(txConnection.setSavepoint());
            } catch (SQLException e) {
                throw new IllegalStateException("can't begin transaction", e);
            }
        }
        txDepth++;
    }

    public synchronized void commit() {
        // An inner commit only drops its savepoint; its work is committed or undone with the
        // outermost transaction.
        if (txDepth > 1) {
            txDepth--;
            savepoints.pop();
            return;
        }
        // At depth 1 or 0 this commits; with no connection open it does nothing.
        end(true);
    }

    /**
     * rolls back the open transaction; an inner rollback of nested transactions undoes only the work
     * since its {@link #beginTransaction()} and keeps the transaction open
     */
    public synchronized void rollback() {
        // The outer transaction stays open and can still commit the work done before the
        // savepoint.
        if (txDepth > 1) {
            txDepth--;
            try {
                txConnection.rollback(savepoints.pop());
            } catch (SQLException e) {
                throw new IllegalStateException("rollback failed", e);
            }
            return;
        }
        end(false);
    }

    /** rolls back an open transaction and closes the pool */
    @Override
    public synchronized void close() {
        // Unfinished work is rolled back before the pool closes its connections.
        if (txConnection != null) {
            end(false);
        }
        super.close();
    }

    private void open() throws SQLException {
        Connection conn = super.getConnection();
        // Switched off before it is shared, so no statement on it commits on its own.
        conn.setAutoCommit(false);
        txConnection = conn;
    }

    private void end(boolean commit) {
        // State is cleared before commit or rollback, so even after a failure the next
        // beginTransaction opens a fresh connection.
        txDepth = 0;
        savepoints.clear();
        Connection conn = txConnection;
        txConnection = null;
        if (conn == null) {
            return;
        }
        try {
            if (commit) {
                conn.commit();
            } else {
                conn.rollback();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(commit ? "commit failed" : "rollback failed", e);
        } finally {
            try {
                // getConnection hands out pooled connections in auto-commit mode, so the mode is
                // restored before the connection goes back.
                conn.setAutoCommit(true);
                conn.close();
            } catch (SQLException e) {
                // Only logged, so a failure here does not replace the exception of commit or
                // rollback.
                LOGGER.warn("can't return connection to the pool", e);
            }
        }
    }

    /** the transaction connection with a close() that leaves it open */
    private static Connection unclosable(Connection conn) {
        return (Connection) Proxy.newProxyInstance(XCNFDataSource.class.getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    // Only the no-argument close is swallowed; commit, rollback and all other
                    // calls reach the connection and bypass the nesting count.
                    if (method.getName().equals("close") && method.getParameterCount() == 0) {
                        return null;
                    }
                    try {
                        return method.invoke(conn, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the driver's own exception, e.g. an SQLException, instead of an
                        // UndeclaredThrowableException.
                        throw e.getCause();
                    }
                });
    }
}
