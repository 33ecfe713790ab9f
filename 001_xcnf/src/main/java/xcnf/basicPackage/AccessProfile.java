/*
 * Reads the XCNF_VIEW_CAP rows of one view into holder objects, one per access profile, each with
 * its insert, delete and update rights.
 */
package xcnf.basicPackage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import xcnf.util.SqlTools;

/**
 * rights of one access profile on a view (a row of XCNF_VIEW_CAP)
 */
public class AccessProfile {
    public int profileNr;
    public boolean insertable;
    public boolean deletable;
    public boolean updatable;

    /** @return the access profiles of the view, ordered by profile number */
    public static AccessProfile[] load(String viewName, DbConnDesc dbConnDesc) throws SQLException {
        List<AccessProfile> result = new ArrayList<>();
        try (Connection conn = dbConnDesc.getConnection();
                PreparedStatement stmt = conn.prepareStatement("select PROFILE_NR,INSERTABLE,DELETABLE,UPDATABLE "
                        + "from XCNF_VIEW_CAP where VIEW_NAME=? order by PROFILE_NR")) {
            // The view name is bound as a parameter; a view with no rows yields an empty array,
            // not null.
            stmt.setString(1, viewName);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    AccessProfile ap = new AccessProfile();
                    ap.profileNr = rs.getInt(1);
                    // Columns two to four hold the rights in the xcnf encoding, which SqlTools
                    // turns into booleans.
                    ap.insertable = SqlTools.getXcnfEncodedBooleanFrom(rs, 2);
                    ap.deletable = SqlTools.getXcnfEncodedBooleanFrom(rs, 3);
                    ap.updatable = SqlTools.getXcnfEncodedBooleanFrom(rs, 4);
                    result.add(ap);
                }
            }
        }
        // A zero-length result array lets callers loop without a null check.
        return result.toArray(new AccessProfile[0]);
    }
}
