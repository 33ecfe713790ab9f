package xcnf.mainPackage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SingleColumnRowMapper;

import xcnf.basicPackage.DbConnDesc;
import xcnf.basicPackage.ViewContext;

/**
 * named variables of the programs (paths, packages, most recent export ...), stored in the table
 * XCNF_VARIABLE of the context's database
 */
public class VariableManager {
    private final ViewContext context;

    public VariableManager(ViewContext context) {
        this.context = context;
    }

    /** @return the value, null if the variable or its value is absent */
    public String getValue(String name) {
        // No row and a row whose VALUE is null both give null. With several rows of that name the
        // first one returned is used.
        List<String> values = new JdbcTemplate(context.getDataSource()).query(
                "select VALUE from XCNF_VARIABLE where NAME=?", new SingleColumnRowMapper<>(String.class), name);
        return values.isEmpty() ? null : values.get(0);
    }

    /** @return the value, defaultValue if the variable or its value is absent */
    public String getValue(String name, String defaultValue) {
        String value = getValue(name);
        return value == null ? defaultValue : value;
    }

    public boolean containsVariable(String name) {
        // count(*) always yields one row, so queryForObject does not fail for an unknown name.
        return new JdbcTemplate(context.getDataSource()).queryForObject(
                "select count(*) from XCNF_VARIABLE where NAME=?", Integer.class, name) > 0;
    }

    /** creates the variable without value, committed at once (or with the open transaction) */
    public void createVariable(String name) throws SQLException {
        // VALUE stays null, so getValue returns null until setValue.
        update("insert into XCNF_VARIABLE (NAME) values (?)", name);
    }

    /**
     * stores the value, committed at once (or with the open transaction)
     *
     * @throws SQLException if the variable does not exist
     */
    public void setValue(String name, String value) throws SQLException {
        // Zero rows updated means no row has that name; setValue never creates the variable.
        if (update("update XCNF_VARIABLE set VALUE=? where NAME=?", value, name) == 0) {
            throw new SQLException("Variable " + name + " existiert nicht.");
        }
    }

    private int update(String sql, String... params) throws SQLException {
        // Writes go through the context's DbConnDesc and its commit, while reads use the data
        // source through JdbcTemplate.
        DbConnDesc dbConnDesc = context.getDbConnDesc();
        int count;
        try (Connection conn = dbConnDesc.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            count = stmt.executeUpdate();
        }
        // Reached only when executeUpdate did not throw; the count is returned after the commit.
        dbConnDesc.commit();
        return count;
    }
}
