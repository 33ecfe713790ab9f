/*
 * Carries one application's database settings as a JAXB-bound value: driver class name, JDBC URL,
 * database user and pool settings, marshalled in that element order. Field access means JAXB reads
 * and writes the fields directly and does not call the accessors. Settings wraps a list of
 * key/value entries that the caller fills through the live list returned by getEntry, since there
 * is no setter for it.
 */
package xcnf.authentication.generated;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for databaseConfiguration complex type: the JDBC driver and URL, the database
 * user and the pool settings (tomcat-jdbc property names) of one application.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseConfiguration", propOrder = {
    "jdbcDriverClassName",
    "jdbcUrl",
    "dbUser",
    "settings"
})
public class DatabaseConfiguration {

    // Each of these fields stays null when its element is missing from the XML or has never been
    // set.
    protected String jdbcDriverClassName;
    protected String jdbcUrl;
    protected UserLogin dbUser;
    protected DatabaseConfiguration.Settings settings;

    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    public void setJdbcDriverClassName(String value) {
        this.jdbcDriverClassName = value;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String value) {
        this.jdbcUrl = value;
    }

    public UserLogin getDbUser() {
        return dbUser;
    }

    public void setDbUser(UserLogin value) {
        this.dbUser = value;
    }

    public DatabaseConfiguration.Settings getSettings() {
        return settings;
    }

    public void setSettings(DatabaseConfiguration.Settings value) {
        this.settings = value;
    }

    // The empty type name makes Settings an anonymous type that exists only inside
    // databaseConfiguration.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "entry"
    })
    public static class Settings {

        // Null until getEntry is first called or unmarshalling fills it; nothing here stops two
        // entries from sharing a key.
        protected List<DatabaseConfiguration.Settings.Entry> entry;

        /** Never null: the list is made on first use and is writable. */
        public List<DatabaseConfiguration.Settings.Entry> getEntry() {
            if (entry == null) {
                entry = new ArrayList<DatabaseConfiguration.Settings.Entry>();
            }
            return this.entry;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "key",
            "value"
        })
        public static class Entry {

            protected String key;
            protected String value;

            public String getKey() {
                return key;
            }

            public void setKey(String value) {
                this.key = value;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

        }

    }

}
