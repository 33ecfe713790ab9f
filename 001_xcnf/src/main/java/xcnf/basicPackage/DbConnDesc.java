package xcnf.basicPackage;

import java.sql.Connection;
import java.sql.SQLException;

import xcnf.app.XCNFDataSource;

/**
 * connection descriptor of a context. {@link #getConnection()} returns the connection of the
 * open transaction of the data source, opening one if there is none; closing it does not end
 * the transaction, {@link #commit()} or {@link #rollback()} do. Inside a transaction begun with
 * {@link XCNFDataSource#beginTransaction()} both leave the decision to its owner.
 */
public class DbConnDesc {
    private final XCNFDataSource dataSource;

    public DbConnDesc(XCNFDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Connection getConnection() throws SQLException {
        // Repeated calls within one transaction return that transaction's connection.
        return dataSource.getTransactionConnection();
    }

    /** @return the database user, the schema of the xcnf tables on Oracle */
    public String getDbUser() {
        return dataSource.getUsername();
    }

    public void commit() {
        // Inside a transaction begun by beginTransaction the owner commits, so this call does
        // nothing then.
        if (!dataSource.isInTransaction()) {
            dataSource.commit();
        }
    }

    public void rollback() {
        // As with commit, only a transaction this descriptor opened is rolled back here.
        if (!dataSource.isInTransaction()) {
            dataSource.rollback();
        }
    }
}
