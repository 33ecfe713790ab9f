/*
 * Runs the xcnf Ant tasks inside a real Ant project. setUp writes a build file whose targets call
 * the tasks defined by their antlib, and Ant itself parses that file with basedir set to the temp
 * folder. The build's db property points at an H2 database in that folder, and the sql helper
 * expands the same property, so the tests query the very database the tasks wrote. Each test runs
 * targets and checks the files and rows they leave. tearDown puts back the thread's context class
 * loader and clears the listed system properties.
 */
package xcnf.xdev.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.basicPackage.Global;

/** The Ant tasks, defined through their antlib, run in Ant itself on a fresh H2 database in a temp folder. */
public class AntTasksTest {
    /**
     * These are the system properties the test or the tasks may set. tearDown clears each one so
     * that no setting leaks into the next test.
     */
    private static final String[] KEYS = {"xcnf.jdbc.driver", "xcnf.jdbc.url", "xcnf.jdbc.user", "xcnf.jdbc.password",
        "xcnf.application", "SELECT", "DESELECT", "WHERE", "TARGET", "X.forcegen", "PROJECTS"};
    /**
     * The imports and exports targets chain several tasks. The rows target imports one file, and
     * each no* target leaves out an attribute its task requires.
     */
    private static final String BUILD = String.join("\n",
        "<project name='xcnf' basedir='.'>",
        "  <property name='db' value='jdbc:h2:${basedir}/db;MODE=Oracle;NON_KEYWORDS=VALUE;BUILTIN_ALIAS_OVERRIDE=TRUE'/>",
        "  <taskdef resource='xcnf/xdev/ant/antlib.xml'/>",
        "  <target name='imports'>",
        "    <xviewallexport url='${db}' username='sa' password='' file='${basedir}/all.txt'/>",
        "    <xviewallimport url='${db}' username='sa' password='' includes='file:${basedir}/list.txt'/>",
        "    <viewimport url='${db}' username='sa' password='' file='file:${basedir}/zview.txt'/>",
        "    <viewdataimport url='${db}' username='sa' password='' file='app.xml'>",
        "      <classpath><pathelement location='${basedir}/cp'/></classpath>",
        "    </viewdataimport>",
        "  </target>",
        "  <target name='exports'>",
        "    <xviewcheck db='${db}' user='sa' passwd='' select='XApplication'/>",
        "    <xgenerate db='${db}' user='sa' passwd='' select='XApplication' target='${basedir}/gen'/>",
        "    <xxmlviewexport db='${db}' user='sa' passwd='' select='XApplication' target='${basedir}'/>",
        "    <xmlviewimport url='${db}' username='sa' password='' file='file:${basedir}/XApplication.xml'/>",
        "  </target>",
        "  <target name='rows'><viewdataimport url='${db}' username='sa' password='' file='file:${basedir}/PERLA_BEARBEITER.xml'/></target>",
        "  <target name='noDb'><xgenerate user='sa' passwd=''/></target>",
        "  <target name='noUrl'><viewimport username='sa' password='' file='x.txt'/></target>",
        "  <target name='noFile'><xviewallimport url='${db}' username='sa' password=''/></target>",
        "</project>");

    @TempDir
    Path dir;

    private ClassLoader contextLoader;
    private Project project;

    @BeforeEach
    void setUp() throws Exception {
        // Kept so that tearDown can restore it after the tasks have run.
        contextLoader = Thread.currentThread().getContextClassLoader();
        // the tasks that take no driver attribute read it from the system properties
        System.setProperty("xcnf.jdbc.driver", "org.h2.Driver");
        Files.writeString(dir.resolve("build.xml"), BUILD);
        project = new Project();
        project.init();
        // The base directory is set before the file is parsed, so ${basedir} in the build resolves
        // to the temp folder.
        project.setBasedir(dir.toString());
        ProjectHelper.configureProject(project, dir.resolve("build.xml").toFile());
    }

    @AfterEach
    void tearDown() {
        Thread.currentThread().setContextClassLoader(contextLoader);
        Global.suppressErrMsg = false;
        for (String key : KEYS) {
            System.clearProperty(key);
        }
    }

    /** runs an update, or a query and gives the first column of its first row */
    private String sql(String sql) throws Exception {
        // replaceProperties expands ${db} exactly as the build does, so this connection opens the
        // same database file.
        try (Connection conn = DriverManager.getConnection(project.replaceProperties("${db}"), "sa", "");
                Statement stmt = conn.createStatement()) {
            // execute is true only for a statement with a result set. An update, or a query
            // without rows, gives null.
            if (stmt.execute(sql)) {
                try (ResultSet rs = stmt.getResultSet()) {
                    return rs.next() ? rs.getString(1) : null;
                }
            }
            return null;
        }
    }

    @Test
    void tasksRunInABuild() throws Exception {
        // list.txt names all.txt, which the first task of the imports target writes, so
        // xviewallimport reads that export back in.
        Files.writeString(dir.resolve("list.txt"), "all.txt\n");
        // This is a small view definition in the text format that viewimport reads. It defines
        // ZVIEW with VQ1, the select checked below.
        Files.writeString(dir.resolve("zview.txt"),
            "ZVIEW\n;\nXViewFrame;\nVIEW_NAME\nVQ1\nRELEVANT_NR\n;\n4 \"ZVIEW\"\n4 \"select A.APP_ID from XCNF_APPLICATION A\"\n2 1\n;\n;\n");
        Files.createDirectory(dir.resolve("cp"));
        // app.xml lies in the cp folder, and the task names it without file:, so it is found
        // through the task's classpath element.
        Files.writeString(dir.resolve("cp/app.xml"), "<viewData xmlns='urn:xcnf:viewexport:1.0' xmlns:xs='http://www.w3.org/2001/XMLSchema'"
            + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><viewMetadata viewName='XApplication'><column name='APP_ID'/>"
            + "<column name='APP_NAME'/></viewMetadata><data><value xsi:type='xs:int'>7</value><value xsi:type='xs:string'>Probe</value>"
            + "</data></viewData>");
        project.executeTarget("imports");
        assertTrue(Files.readString(dir.resolve("all.txt")).startsWith("XCNF_COLUMN\n;\n"));
        assertEquals("select A.APP_ID from XCNF_APPLICATION A", sql("select VQ1 from XCNF_VIEW where VIEW_NAME = 'ZVIEW'"));
        assertEquals("Probe", sql("select APP_NAME from XCNF_APPLICATION where APP_ID = 7"));

        // The view is given a source package and GENERATE_CONSTANTS so that xgenerate writes its
        // class. Target gen plus package gen places it at gen/gen.
        sql("update XCNF_VIEW set SRC_PACKAGE = 'gen', GENERATE_CONSTANTS = 'x' where VIEW_NAME = 'XApplication'");
        project.executeTarget("exports");
        assertTrue(Files.readString(dir.resolve("gen/gen/XApplication.java")).contains("public final class XApplication"));
        // The XML export of XApplication carries its definition rows, XViewFrame metadata among
        // them, and xmlviewimport reads that file back.
        assertTrue(Files.readString(dir.resolve("XApplication.xml")).contains("<viewMetadata viewName=\"XViewFrame\">"));
    }

    @Test
    void rowsWithoutKeyAreEachStoredWithAKeyFromTheSequence() throws Exception {
        // Each row has a nil key and a name, which is filled in by String.format.
        String row = "<data><value xsi:nil='true'/><value xsi:type='xs:string'>%s</value></data>";
        Files.writeString(dir.resolve("PERLA_BEARBEITER.xml"), "<viewData xmlns='urn:xcnf:viewexport:1.0'"
            + " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><viewMetadata>"
            + "<column name='BEARBEITER_NR'/><column name='NAME'/></viewMetadata>" + String.format(row, "Anna") + String.format(row, "Bernd")
            + "</viewData>");
        project.executeTarget("rows");
        // Both keys were nil, so each row got the next sequence value, 1000 and 1001 here. listagg
        // joins the rows in key order.
        assertEquals("1000 Anna,1001 Bernd", sql("select listagg(BEARBEITER_NR || ' ' || NAME, ',') within group (order by BEARBEITER_NR)"
            + " from PERLA_BEARBEITER where BEARBEITER_NR >= 1000"));
    }

    @Test
    void missingAttributeFailsTheBuild() {
        // Each task refuses a missing required attribute with a BuildException whose message names
        // that attribute.
        assertEquals("db attribute required", assertThrows(BuildException.class, () -> project.executeTarget("noDb")).getMessage());
        assertEquals("url attribute required", assertThrows(BuildException.class, () -> project.executeTarget("noUrl")).getMessage());
        assertTrue(assertThrows(BuildException.class, () -> project.executeTarget("noFile")).getMessage()
            .contains("either file or includes attribute required"));
    }
}
