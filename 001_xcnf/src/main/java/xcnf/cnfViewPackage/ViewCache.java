package xcnf.cnfViewPackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.OfflineAccessDesc;
import xcnf.basicPackage.TableDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewContexts;
import xcnf.basicPackage.ViewDesc;
import xcnf.columnPackage.ColumnDescManager;
import xcnf.util.SqlTools;

/**
 * reads the view definitions of a context from the meta tables (XCNF_VIEW, XCNF_VIEW_CAP,
 * XCNF_COLUMN with XCNF_COLUMN_CAP, XCNF_TABLE, XCNF_KEY, XCNF_LINK with XCNF_LINK_COLUMN) and
 * keeps them per view and access profile while enabled. Every caller gets its own copy, since
 * the modifiers change it.
 */
public class ViewCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(ViewCache.class);

    private final ViewContext ctx;

    private boolean enabled = true;

    private final Map<String, byte[]> cache = new HashMap<>();

    public ViewCache(ViewContext ctx) {
        this.ctx = ctx;
    }

    /** turns caching on or off; off also forgets what was read */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            cache.clear();
        }
    }

    /**
     * @return the definition of the view for the access profile of the context
     * @throws SQLException if the view is not defined or the meta tables can't be read
     */
    synchronized ViewDef getViewDef(String viewName) throws SQLException {
        int profile = accessProfile();
        String key = viewName + '\u0000' + profile;
        byte[] bytes = cache.get(key);
        if (bytes == null) {
            bytes = serialize(load(viewName, profile));
            if (enabled) {
                cache.put(key, bytes);
            }
        }
        ViewDef def = deserialize(bytes);
        for (AbstractColumnDesc cd : def.vd.cd) {
            cd.setViewContext(ctx);
        }
        return def;
    }

    /**
     * @return the links of the view to its details, in the order of PANE_POS (linkMask is kept in
     *         the description for the panels and does not select links here)
     */
    public LinkDesc[] makeLinkDescs(String viewName, int linkMask) {
        List<LinkDesc> links = new ArrayList<>();
        try (Connection conn = ctx.getDataSource().getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement("select MASTER_VIEW,DETAIL_VIEW,LINK_NAME,LINK_LABEL,PANE_POS"
                    + " from XCNF_LINK where MASTER_VIEW=? order by PANE_POS,LINK_NAME")) {
                ps.setString(1, viewName);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        LinkDesc ld = new LinkDesc();
                        ld.masterView = rs.getString(1);
                        ld.detailView = rs.getString(2);
                        ld.linkName = rs.getString(3);
                        ld.linkLabel = rs.getString(4) != null ? rs.getString(4) : ld.linkName;
                        ld.panePos = rs.getInt(5);
                        links.add(ld);
                    }
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("select MASTER_COLUMN,DETAIL_COLUMN from XCNF_LINK_COLUMN"
                    + " where MASTER_VIEW=? and LINK_NAME=? order by DETAIL_COLUMN")) {
                for (LinkDesc ld : links) {
                    List<String> master = new ArrayList<>();
                    List<String> detail = new ArrayList<>();
                    ps.setString(1, viewName);
                    ps.setString(2, ld.linkName);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            master.add(rs.getString(1));
                            detail.add(rs.getString(2));
                        }
                    }
                    ld.masterColumns = master.toArray(new String[0]);
                    ld.detailColumns = detail.toArray(new String[0]);
                }
            }
        } catch (SQLException exc) {
            LOGGER.error("can't read links of {}", viewName, exc);
            throw new IllegalStateException("Die Verkn\u00fcpfungen der View " + viewName + " k\u00f6nnen nicht gelesen werden.", exc);
        }
        return links.toArray(new LinkDesc[0]);
    }

    private int accessProfile() {
        String profile = ViewContexts.getAccessProfileFor(ctx);
        try {
            return profile == null ? 0 : Integer.parseInt(profile.trim());
        } catch (NumberFormatException exc) {
            LOGGER.warn("invalid access profile {}, 0 used", profile);
            return 0;
        }
    }

    private ViewDef load(String viewName, int profile) throws SQLException {
        LOGGER.debug("load view {} for profile {}", viewName, profile);
        ViewDef def = new ViewDef();
        try (Connection conn = ctx.getDataSource().getConnection()) {
            def.vd = loadViewDesc(conn, viewName, profile);
            List<TableDesc> tables = new ArrayList<>();
            try (PreparedStatement ps = conn.prepareStatement("select TABLE_SYN,DB_SCHEMA,DB_TABLE from XCNF_TABLE where VIEW_NAME=?")) {
                ps.setString(1, viewName);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        TableDesc td = new TableDesc();
                        td.load(rs);
                        tables.add(td);
                    }
                }
            }
            List<AbstractColumnDesc> cds = ColumnDescManager.load(conn, ctx, viewName, profile, false);
            Map<Integer, Integer> position = new HashMap<>();
            for (AbstractColumnDesc cd : cds) {
                // the model column is the position in RS_INDEX order
                position.put(cd.columnIndex, position.size());
                cd.columnIndex = position.size() - 1;
            }
            if (cds.isEmpty()) {
                throw new SQLException("Die View " + viewName + " hat keine Spalten (XCNF_COLUMN).");
            }
            def.vd.cd = cds.toArray(new AbstractColumnDesc[0]);
            loadKeys(conn, def, tables, position);
        }
        return def;
    }

    private static ViewDesc loadViewDesc(Connection conn, String viewName, int profile) throws SQLException {
        Map<String, Object> row = new HashMap<>();
        try (PreparedStatement ps = conn.prepareStatement("select * from XCNF_VIEW where VIEW_NAME=?")) {
            ps.setString(1, viewName);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("Die View " + viewName + " ist nicht definiert (XCNF_VIEW).");
                }
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
            }
        }
        ViewDesc vd = new ViewDesc();
        vd.viewName = viewName;
        vd.viewTitle = text(row, "VIEW_TITLE", viewName);
        vd.shortTitle = text(row, "SHORT_TITLE", vd.viewTitle);
        StringBuilder query = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            query.append(text(row, "VQ" + i, ""));
        }
        vd.query = query.toString();
        vd.containsWhere = row.get("CONTAINS_WHERE") != null;
        vd.sortColumn = text(row, "SORT_COLUMN", null);
        vd.viewKeys = row.get("VIEW_KEYS");
        vd.panelType = text(row, "PANEL_TYPE", null);
        vd.cmdPanelType = text(row, "CMD_PANEL_TYPE", null);
        vd.modelType = text(row, "MODEL_TYPE", null);
        vd.creatorType = text(row, "CREATOR_TYPE", null);
        vd.panelParams = text(row, "PANEL_PARAMS", null);
        vd.cmdPanelParams = text(row, "CMD_PANEL_PARAMS", null);
        vd.selPanelType = text(row, "SEL_PANEL_TYPE", null);
        vd.selPanelParams = text(row, "SEL_PANEL_PARAMS", null);
        vd.updaterType = text(row, "UPDATER_TYPE", null);
        vd.updaterParams = text(row, "UPDATER_PARAMS", null);
        vd.copyDesc = text(row, "COPY_DESC", null);
        vd.importAction = text(row, "IMPORT_ACTION", null);
        try (PreparedStatement ps = conn.prepareStatement("select INSERTABLE,DELETABLE,UPDATABLE from XCNF_VIEW_CAP"
                + " where VIEW_NAME=? and PROFILE_NR=?")) {
            ps.setString(1, viewName);
            ps.setInt(2, profile);
            try (ResultSet rs = ps.executeQuery()) {
                // without a row for the profile the view keeps all rights
                if (rs.next()) {
                    vd.insertRight = SqlTools.getXcnfEncodedBooleanFrom(rs, 1);
                    vd.deleteRight = SqlTools.getXcnfEncodedBooleanFrom(rs, 2);
                    vd.updateRight = SqlTools.getXcnfEncodedBooleanFrom(rs, 3);
                }
            }
        }
        return vd;
    }

    private static String text(Map<String, Object> row, String column, String dflt) {
        Object value = row.get(column);
        return value == null ? dflt : value.toString();
    }

    /**
     * reads the write keys (one access description per table synonym) and the id key, as
     * OfflineColumnManager does
     */
    private static void loadKeys(Connection conn, ViewDef def, List<TableDesc> tables, Map<Integer, Integer> position)
            throws SQLException {
        Map<String, OfflineAccessDesc> access = new HashMap<>();
        List<OfflineAccessDesc> accessList = new ArrayList<>();
        List<Integer> idKey = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement("select TABLE_SYN,COLUMN_SYN,DB_COLUMN,RS_INDEX,ID_KEY,WRITE_KEY"
                + " from XCNF_KEY where VIEW_NAME=? order by TABLE_SYN,RS_INDEX")) {
            ps.setString(1, def.vd.viewName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String tableSyn = rs.getString(1);
                    Integer column = position.get(rs.getInt(4));
                    if (column == null) {
                        column = AbstractColumnDesc.findColumnByName(def.vd.cd, rs.getString(2));
                    }
                    if (column < 0) {
                        LOGGER.warn("key column {} of view {} not found", rs.getString(2), def.vd.viewName);
                        continue;
                    }
                    if (SqlTools.getXcnfEncodedBooleanFrom(rs, 6)) {
                        OfflineAccessDesc ad = access.get(tableSyn);
                        if (ad == null) {
                            ad = new OfflineAccessDesc();
                            ad.load(tableSyn, tables);
                            access.put(tableSyn, ad);
                            accessList.add(ad);
                        }
                        ad.dbColumns.add(rs.getString(3));
                        ad.pkIndizes.add(column);
                    }
                    if (SqlTools.getXcnfEncodedBooleanFrom(rs, 5)) {
                        idKey.add(column);
                    }
                }
            }
        }
        for (AbstractColumnDesc cd : def.vd.cd) {
            OfflineAccessDesc ad = cd.tableSyn == null ? null : access.get(cd.tableSyn);
            if (ad != null) {
                ad.indizes.add(cd.columnIndex);
            }
        }
        accessList.removeIf(ad -> ad.prepare(def.vd.cd));
        def.access = accessList.toArray(new OfflineAccessDesc[0]);
        def.idKey = idKey.stream().mapToInt(Integer::intValue).toArray();
    }

    private static byte[] serialize(ViewDef def) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
            out.writeObject(def);
        } catch (IOException exc) {
            throw new IllegalStateException("can't copy view description", exc);
        }
        return bos.toByteArray();
    }

    private static ViewDef deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (ViewDef) in.readObject();
        } catch (IOException | ClassNotFoundException exc) {
            throw new IllegalStateException("can't copy view description", exc);
        }
    }
}
