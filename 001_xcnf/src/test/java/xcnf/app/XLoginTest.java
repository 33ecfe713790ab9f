/*
 * Each test gets its own temporary directory. setUp points the xcnf.jdbc.* system properties at an
 * H2 file database there with the password "geheim", and tearDown clears them so later tests don't
 * inherit them. The tests log in through XLogin.doLogin or the admin context supplier, check the
 * context they get and destroy it in finally.
 */
package xcnf.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.authentication.Credentials;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewContexts;

/** Logs in to a fresh H2 database as PERLA and the admin tool do. */
public class XLoginTest {
    @TempDir
    Path dir;

    /** points the xcnf.jdbc.* settings at an H2 database in dir */
    static void useH2(Path dir, String password) {
        System.setProperty("xcnf.jdbc.driver", "org.h2.Driver");
        // The database file db lies in the test's directory. H2 runs in its Oracle mode, and
        // NON_KEYWORDS=VALUE lets VALUE serve as an ordinary identifier.
        System.setProperty("xcnf.jdbc.url", "jdbc:h2:" + dir.resolve("db").toAbsolutePath()
                + ";MODE=Oracle;NON_KEYWORDS=VALUE;BUILTIN_ALIAS_OVERRIDE=TRUE");
        System.setProperty("xcnf.jdbc.user", "sa");
        // H2 fixes this password when it creates the database on the first connection; the
        // wrong-password test depends on that.
        System.setProperty("xcnf.jdbc.password", password);
    }

    static void clearH2() {
        for (String key : new String[] { "xcnf.jdbc.driver", "xcnf.jdbc.url", "xcnf.jdbc.user", "xcnf.jdbc.password" }) {
            System.clearProperty(key);
        }
    }

    @BeforeEach
    void setUp() {
        Global.suppressErrMsg = true;
        useH2(dir, "geheim");
    }

    @AfterEach
    void tearDown() {
        clearH2();
    }

    @Test
    void perlaLoginGivesContextOnFreshDatabase() {
        XCNFSettingsConfigurator.configurator().systemType("Bw").fullScreen(true).wildcard('*').crossTable(false)
                .editColor(Color.CYAN).configure();
        ViewContext context = XLogin.doLogin(0, "perla", "perla");
        assertNotNull(context);
        try {
            context.getInstance(XCNFProperties.class).setProperty("dstid", "-1");
            assertEquals("-1", context.getInstance(XCNFProperties.class).getProperty("dstid"));
            JdbcTemplate jdbc = new JdbcTemplate(context.getDataSource());
            // After the login a fresh database holds exactly two profile rows with number 0.
            assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(*) from XCNF_PROFILE where PROFILE_NR=0",
                    Integer.class));
            assertEquals("0", ViewContexts.getAppIdFor(context));
            assertEquals('*', XCNFSettings.getWildcard());
        } finally {
            context.destroy();
        }
    }

    @Test
    void adminSupplierGivesContextWithUserProperties() {
        // Logs in as xcnfuser with application 0, access profile 2 and Dienststelle 999 as user
        // properties; the asserts below read these back.
        ViewContext context = XCNFDataSourceViewContextSupplier.on(new Credentials("xcnfuser", "x"),
                XCNFUserPropertyBuilder.builder().application("0").accessProfile("2").dienststelle("999").build()).get();
        try {
            assertEquals("2", ViewContexts.getAccessProfileFor(context));
            assertEquals("999", context.getInstance(XCNFProperties.class).getProperty("dstid"));
            // The data source's user is "sa" from xcnf.jdbc.user, not the xcnfuser given to the
            // supplier.
            assertEquals("SA", context.getDataSource().getUsername().toUpperCase());
            assertEquals(Integer.valueOf(1), new JdbcTemplate(context.getDataSource()).queryForObject(
                    "select 1 from dual", Integer.class));
        } finally {
            context.destroy();
        }
    }

    @Test
    void wrongDatabasePasswordFailsLogin() {
        // The first login creates the database under "geheim". With "falsch" the second attempt
        // cannot connect, and doLogin then returns null instead of throwing.
        XLogin.doLogin(0, "perla", "perla").destroy();
        useH2(dir, "falsch");
        assertNull(XLogin.doLogin(0, "perla", "perla"));
    }
}
