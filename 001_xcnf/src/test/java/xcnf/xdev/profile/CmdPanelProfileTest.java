/*
 * Creates layout profile 5 with one view layout row and one column layout row. It exports the
 * profile through the Export button into a temp file, opens XCNF_PROFILE again on the database
 * named fresh, and imports the file there. It then checks that all three rows came back and that
 * the view shows three profiles.
 */
package xcnf.xdev.profile;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import xcnf.xdev.AdminTestSupport;

/**
 * The profile view XCNF_PROFILE: a layout profile exported and imported into a fresh database.
 */
public class CmdPanelProfileTest extends AdminTestSupport {

    @Test
    void anExportedProfileImportsIntoAFreshDatabase() throws Exception {
        open("XCNF_PROFILE");
        sql("insert into XCNF_PROFILE(PROFILE_NR,TYPE,P_NAME) values (5,2,'Team-Layout')",
                "insert into XCNF_VIEW_LAYOUT(PROFILE_NR,VIEW_NAME,CONTEXT,EXPERT_LEVEL) values (5,'XViewFrame','*',2)",
                "insert into XCNF_COLUMN_LAYOUT(PROFILE_NR,VIEW_NAME,CONTEXT,COLUMN_NAME,COLUMN_POSITION,COLUMN_WIDTH)"
                        + " values (5,'XViewFrame','*','VIEW_NAME',0,120)");
        // Aktualisieren re-reads the rows so that the inserted profile 5 can be selected; the
        // sleep gives the reload time to finish.
        press(frame.getViewPanel(), "Aktualisieren");
        Thread.sleep(500);
        select(frame.getViewPanel(), "PROFILE_NR", 5);
        Path file = dir.resolve("profile.txt");
        press(frame.getViewPanel(), "Export");
        chooseFile(file);
        // Waits until the file exists and is not empty; the sleep after that lets the export
        // finish before the frames are closed.
        await("exported", () -> Files.exists(file) && file.toFile().length() > 0);
        Thread.sleep(500);
        closeAll();

        // The next open uses the database named fresh instead of the one that holds the profile.
        dbName = "fresh";
        open("XCNF_PROFILE");
        press(frame.getViewPanel(), "Import");
        chooseFile(file);
        await("profile", counts("select count(*) from XCNF_PROFILE where PROFILE_NR=5 and TYPE=2 and P_NAME='Team-Layout'", 1));
        await("layout", counts("select count(*) from XCNF_VIEW_LAYOUT where PROFILE_NR=5 and VIEW_NAME='XViewFrame' and EXPERT_LEVEL=2", 1));
        await("columns", counts("select count(*) from XCNF_COLUMN_LAYOUT where PROFILE_NR=5 and COLUMN_WIDTH=120", 1));
        // Three profile rows are expected in the fresh database's view, the imported one among
        // them.
        await("shown", () -> frame.getViewModel().getRowCount() == 3);
    }
}
