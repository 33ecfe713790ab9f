/*
 * Tests call the methods that the command-line tools' main methods use, each against a fresh H2
 * database under a JUnit temp folder. setUp points the settings at that database and reads the
 * JDBC URL that tests use for raw SQL. The sql helper builds the database first and then runs
 * statements on it. The tools take their options from the system properties WHERE, TARGET and
 * FULL, which tearDown clears so that no option carries into the next test. The tests cover
 * counting broken views, failing on a bad query, the export–import round trip, compiling generated
 * sources, XML export and usage output.
 */
package xcnf.xdev.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.basicPackage.Global;
import xcnf.mainPackage.AbstractMain;

/** The command-line tools, through the methods their main calls, on a fresh H2 database in a temp folder. */
public class MainToolsTest {
    /**
     * These are the system properties the tools read; they are cleared after each test.
     */
    private static final String[] KEYS = {"WHERE", "TARGET", "FULL"};

    @TempDir
    Path dir;

    private String url;

    @BeforeEach
    void setUp() {
        Global.suppressErrMsg = true;
        useDatabase(dir.resolve("db"));
        // Read after useDatabase, so the URL names the database just chosen for this test.
        url = System.getProperty("xcnf.jdbc.url");
    }

    @AfterEach
    void tearDown() {
        Global.suppressErrMsg = false;
        clearSettings(KEYS);
    }

    /** makes the database from the scripts (first login), then runs the statements on it */
    private void sql(String... commands) throws Exception {
        // The view context is created only for its side effect and is destroyed straight away.
        AbstractMain.supplyDefaultViewContext().destroy();
        try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement stmt = conn.createStatement()) {
            for (String command : commands) {
                // executeUpdate is used, so only statements that return no result set fit here.
                stmt.executeUpdate(command);
            }
        }
    }

    @Test
    void viewCheckCountsABrokenView() throws Exception {
        // ZBROKEN queries a table that does not exist, so checking it fails.
        sql("insert into XCNF_VIEW (VIEW_NAME, VQ1, RELEVANT_NR) values ('ZBROKEN', 'select NIX from NIRGENDS', 1)");
        // WHERE limits the check to one working and one broken view, giving the expected "1 of 2
        // failed".
        System.setProperty("WHERE", "view_name in ('XApplication', 'ZBROKEN')");
        final PrintStream err = System.err;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures System.err to read the check's summary; the finally block restores it even if
        // the check throws.
        System.setErr(new PrintStream(out, true));
        try {
            new MainViewCheck().doViewCheck();
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString().contains("Check done (1 of 2 failed)"), out.toString());
    }

    @Test
    void aFailedViewQueryFailsTheTools() {
        // A where clause on a missing column makes the tools' view query fail, and each of the
        // three tools must throw IllegalStateException instead of carrying on.
        System.setProperty("WHERE", "NO_SUCH_COLUMN = 1");
        assertThrows(IllegalStateException.class, () -> new MainViewCheck().doViewCheck());
        assertThrows(IllegalStateException.class, () -> new MainIxInitGenerate().doGenerate());
        assertThrows(IllegalStateException.class, () -> new MainGenerate().doGenerate());
    }

    @Test
    void exportFileImportsBack() throws Exception {
        final String first = dir.resolve("first.txt").toString();
        final String second = dir.resolve("second.txt").toString();
        new MainXViewAllExport().doExport(first);
        // Deleting XApplication's column rows between the two exports means equal files show that
        // import restored them.
        sql("delete from XCNF_COLUMN where VIEW_NAME = 'XApplication'");
        new MainXViewAllImport().doImport(first);
        new MainXViewAllExport().doExport(second);
        assertEquals(Files.readAllLines(Path.of(first)), Files.readAllLines(Path.of(second)));
    }

    @Test
    void generatedSourcesCompile() throws Exception {
        final Path src = dir.resolve("ix/src/main/java");
        // Gives XApplication a source package, turns on constants for XButton and index generation
        // for its columns, and sets the variables that place the index sources under src/index.
        sql("update XCNF_VIEW set SRC_PACKAGE = 'gen' where VIEW_NAME = 'XApplication'",
            "update XCNF_VIEW set GENERATE_CONSTANTS = 'x' where VIEW_NAME = 'XButton'",
            "update XCNF_COLUMN set INDEX_GENERATE = 'x' where VIEW_NAME = 'XButton'",
            "insert into XCNF_VARIABLE values ('VIEW_PATH', '" + src + "'), ('INDEX_PACKAGE', 'index'), ('IX_PACKAGE', 'index')");
        System.setProperty("TARGET", dir.resolve("gen").toString());
        System.setProperty("FULL", "");
        new MainGenerate().doGenerate();
        new MainIxInitGenerate().doGenerate();
        // The paths name Ix and IxSa without the .java ending.
        new MainIxGenerate().doGenerate(new String[] {src + "/index/Ix", src + "/index/IxSa"});

        final String ix = Files.readString(src.resolve("index/Ix.java"));
        // Ix must declare a counter for XButton's VIEW_NAME column that starts at -1.
        assertTrue(ix.contains("public static int Xbutton_VIEW_NAME = -1;"), ix);
        // Compiles the generated XApplication together with Ix and IxSa, so the three must agree;
        // 0 means success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("classes").toString(), "-cp",
            System.getProperty("java.class.path"), dir.resolve("gen/gen/XApplication.java").toString(),
            src.resolve("index/Ix.java").toString(), src.resolve("index/IxSa.java").toString()));
    }

    private int compile(Path source) {
        // Returns the compiler's exit code, 0 on success, writing classes to the shared classes
        // folder.
        return ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("classes").toString(), "-cp",
            System.getProperty("java.class.path"), source.toString());
    }

    @Test
    void dataFlagCompilesWithTheConstantsAndKeepsTheClassAlone() throws Exception {
        final Path source = dir.resolve("gen/gen/XApplication.java");
        sql("update XCNF_VIEW set SRC_PACKAGE = 'gen', GENERATE_CONSTANTS = 'x', GENERATE_DATA = 'x' where VIEW_NAME = 'XApplication'");
        System.setProperty("TARGET", dir.resolve("gen").toString());
        new MainGenerate().doGenerate();
        final String generated = Files.readString(source);
        // On failure the message shows the generated source.
        assertEquals(0, compile(source), generated);
        // With GENERATE_DATA still set, clearing GENERATE_CONSTANTS and generating again must
        // leave the file unchanged.
        sql("update XCNF_VIEW set GENERATE_CONSTANTS = null where VIEW_NAME = 'XApplication'");
        new MainGenerate().doGenerate();
        assertEquals(generated, Files.readString(source));
    }

    @Test
    void descriptionWithABackslashCompiles() throws Exception {
        // The Java literal holds a single backslash, so the stored label is C:\daten.
        sql("update XCNF_VIEW set SRC_PACKAGE = 'gen' where VIEW_NAME = 'XApplication'",
            "update XCNF_COLUMN set COLUMN_LABEL = 'C:\\daten' where VIEW_NAME = 'XApplication' and COLUMN_NAME = 'APP_NAME'");
        System.setProperty("TARGET", dir.resolve("gen").toString());
        System.setProperty("FULL", "");
        new MainGenerate().doGenerate();
        final Path source = dir.resolve("gen/gen/XApplication.java");
        // The generated source must escape the backslash, so the file text reads "C:\\daten" and
        // compiles.
        assertTrue(Files.readString(source).contains("\"C:\\\\daten\""), Files.readString(source));
        assertEquals(0, compile(source));
    }

    @Test
    void xmlExportWritesAFilePerView() throws Exception {
        final MainXmlViewExport export = new MainXmlViewExport();
        // XA% is passed as the select pattern; the file named after XApplication must hold a
        // viewMetadata element for XViewFrame.
        export.setSelect("XA%");
        export.setTarget(dir.toString());
        export.doExport();
        assertTrue(Files.readString(dir.resolve("XApplication.xml")).contains("<viewMetadata viewName=\"XViewFrame\">"));
    }

    @Test
    void missingFileArgumentPrintsUsage() {
        final PrintStream stdout = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures System.out; each main called without a file argument must print exactly one
        // usage line, and %n gives the platform line separator.
        System.setOut(new PrintStream(out, true));
        try {
            MainXViewAllExport.main(new String[0]);
            MainXViewAllImport.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals(String.format("usage: xcnf.xdev.main.MainXViewAllExport < file>%nusage: xcnf.xdev.main.MainXViewAllImport < file>%n"),
            out.toString());
    }
}
