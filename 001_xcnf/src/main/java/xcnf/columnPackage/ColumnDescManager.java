package xcnf.columnPackage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.app.XCNFDataSource;
import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewDesc;

/**
 * makes the column descriptors of a view from its XCNF_COLUMN rows with the XCNF_COLUMN_CAP row
 * of the access profile. The rows with RS_INDEX are the columns of the model; rows without are
 * additional descriptors of the view that are not in its query.
 */
public final class ColumnDescManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ColumnDescManager.class);

    private ColumnDescManager() {
    }

    /** @return the additional column descriptors of the view (access profile 0) */
    public static AbstractColumnDesc[] loadAdditional(XCNFDataSource ds, ViewDesc vd) throws SQLException {
        try (Connection conn = ds.getConnection()) {
            // Additional descriptors get no view context and use access profile 0; the connection
            // is closed afterwards.
            return load(conn, null, vd.viewName, 0, true).toArray(new AbstractColumnDesc[0]);
        }
    }

    /**
     * @param additional false: the columns of the model in RS_INDEX order, true: the rows without
     *            RS_INDEX
     */
    public static List<AbstractColumnDesc> load(Connection conn, ViewContext ctx, String viewName, int profile,
            boolean additional) throws SQLException {
        List<AbstractColumnDesc> cds = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(AbstractColumnDesc.COLUMN_QUERY
                + " from XCNF_COLUMN C left join XCNF_COLUMN_CAP A on A.VIEW_NAME=C.VIEW_NAME"
                + " and A.COLUMN_NAME=C.COLUMN_NAME and A.PROFILE_NR=? where C.VIEW_NAME=? and C.RS_INDEX is "
                + (additional ? "null order by C.COLUMN_NAME" : "not null order by C.RS_INDEX"))) {
            ps.setInt(1, profile);
            ps.setString(2, viewName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Fields 7, 8 and 12 of COLUMN_QUERY are taken as data type, type params and
                    // SQL type; changing that select list shifts them. A null SQL type reads as 0
                    // and ends as a text column.
                    AbstractColumnDesc cd = makeColumnDesc(ctx, rs.getString(7), rs.getString(8), rs.getInt(12));
                    cd.load(rs);
                    cd.setClass();
                    cd.parseParams();
                    if (cd.initSelect != null) {
                        cd.loadSelectValue(cd.initSelect);
                    }
                    cds.add(cd);
                }
            }
        }
        return cds;
    }

    /**
     * the descriptor class named by DATA_TYPE (xcnf.columnPackage.ColumnDesc + type, or "Subclass
     * class params"), else by the SQL type; a descriptor that can't serve becomes a text column
     */
    private static AbstractColumnDesc makeColumnDesc(ViewContext ctx, String dataType, String typeParams, int sqlType) {
        AbstractColumnDesc cd = null;
        if (dataType != null) {
            String className = "xcnf.columnPackage.ColumnDesc" + dataType;
            if (dataType.equals("Subclass") && typeParams != null) {
                StringTokenizer st = new StringTokenizer(typeParams);
                // "Subclass my.Desc a b" gives class my.Desc with params "a b"; without a space
                // the params become null.
                className = st.nextToken();
                int pos = typeParams.indexOf(' ');
                typeParams = pos == -1 ? null : typeParams.substring(pos + 1);
            }
            try {
                // Needs a public no-argument constructor. A class that is no descriptor throws
                // ClassCastException, and both failures fall back to the SQL type.
                cd = (AbstractColumnDesc) Class.forName(className).getDeclaredConstructor().newInstance();
                // Set before check(), since ColumnDescKeyList.check reads it.
                cd.typeParams = typeParams;
            } catch (ReflectiveOperationException | ClassCastException exc) {
                LOGGER.warn("no column descriptor {}", className, exc);
            }
        }
        if (cd == null) {
            switch (sqlType) {
            case Types.CHAR:
                // CHAR is read as the xcnf yes/no encoding.
                cd = new ColumnDescBoolean();
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
                cd = new ColumnDescDouble();
                break;
            case Types.INTEGER:
            case Types.SMALLINT:
                cd = new ColumnDescInteger();
                break;
            case Types.DATE:
            case Types.TIMESTAMP:
                cd = new ColumnDescDate();
                break;
            default:
                cd = new ColumnDescString();
            }
        }
        // The context is set before check() so the check can use it.
        cd.setViewContext(ctx);
        if (cd.check()) {
            // The replacement text column keeps no type params.
            cd = new ColumnDescString();
            cd.setViewContext(ctx);
        }
        return cd;
    }
}
