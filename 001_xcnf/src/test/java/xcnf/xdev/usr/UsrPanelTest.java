/*
 * Works on the users view XUsrProfile. A row that is inserted or copied, then named and saved,
 * gets a layout profile of type 2 named after the user. A copy also takes over the layout rows of
 * its source's profile. Deleting a user removes the user's profile and its layout rows. The name
 * helper writes USR_NAME into the selected row, saves, and waits for the XCNF_APP_USR row.
 */
package xcnf.xdev.usr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.xdev.AdminTestSupport;

/**
 * The application users (XUsrProfile, UsrPanel): each user gets an own layout profile.
 */
public class UsrPanelTest extends AdminTestSupport {

    private IViewPanel users;

    @BeforeEach
    void openUsers() throws Exception {
        open("XUsrProfile");
        users = frame.getViewPanel();
    }

    /**
     * usrName is placed between quotes in the SQL text, so it must be a plain name without quotes.
     */
    private void name(String usrName) throws Exception {
        onEdt(() -> {
            IViewModel m = users.getViewModel();
            m.setValueAt(usrName, users.getJTable().getSelectedRow(), m.findColumn("USR_NAME"));
            return null;
        });
        press(users, "Speichern");
        await(usrName, counts("select count(*) from XCNF_APP_USR where USR_NAME='" + usrName + "'", 1));
    }

    @Test
    void insertAndCopyGiveTheUserAnOwnLayoutProfile() throws Exception {
        press(users, "Einfügen");
        await("row", () -> users.getViewModel().getRowCount() == 1);
        name("anna");
        // The first user gets profile number 1, and the user row gets application 0.
        assertEquals(1, count("select count(*) from XCNF_PROFILE where PROFILE_NR=1 and TYPE=2 and P_NAME='anna-Layout'"));
        assertEquals(1, count("select count(*) from XCNF_APP_USR where USR_NAME='anna' and PROFILE_NR=1 and APP_ID=0"));
        // A layout row for profile 1 is added so that the copy below has something to take over.
        sql("insert into XCNF_VIEW_LAYOUT(PROFILE_NR,VIEW_NAME,CONTEXT,EXPERT_LEVEL) values (1,'XButton','*',3)");

        select(users, "USR_NAME", "anna");
        press(users, "Kopieren");
        await("copy", () -> users.getViewModel().getRowCount() == 2);
        name("bert");
        // The copy gets the next profile number, 2, together with the layout row of anna's profile
        // at EXPERT_LEVEL 3.
        assertEquals(1, count("select count(*) from XCNF_PROFILE where PROFILE_NR=2 and TYPE=2 and P_NAME='bert-Layout'"));
        assertEquals(1, count("select count(*) from XCNF_VIEW_LAYOUT where PROFILE_NR=2 and VIEW_NAME='XButton' and EXPERT_LEVEL=3"));
    }

    @Test
    void deleteRemovesTheProfileAndLayoutOfTheUser() throws Exception {
        press(users, "Einfügen");
        await("row", () -> users.getViewModel().getRowCount() == 1);
        name("anna");
        sql("insert into XCNF_VIEW_LAYOUT(PROFILE_NR,VIEW_NAME,CONTEXT,EXPERT_LEVEL) values (1,'XButton','*',3)");
        press(users, "Löschen");
        // The confirm dialog titled Löschen has its own Löschen button.
        press(dialog("Löschen"), "Löschen");
        await("deleted", counts("select count(*) from XCNF_APP_USR", 0));
        await("profile", counts("select count(*) from XCNF_PROFILE where PROFILE_NR=1", 0));
        assertEquals(0, count("select count(*) from XCNF_VIEW_LAYOUT where PROFILE_NR=1"));
        // Profile 0 still has two rows, so the delete touches only the user's profile.
        assertEquals(2, count("select count(*) from XCNF_PROFILE where PROFILE_NR=0"));
    }
}
