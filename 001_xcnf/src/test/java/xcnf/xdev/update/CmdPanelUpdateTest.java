/*
 * Inserts a start criterion for XButton whose value holds three XML elements, then presses Update
 * and Speichern in the Criteria detail. It checks that context 1 of XButton ends with four rows,
 * among them start.anzeige carrying the text and start.group and start.sort carrying their flags
 * in IS_ENABLED.
 */
package xcnf.xdev.update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IViewPanel;
import xcnf.xdev.AdminTestSupport;

/**
 * The criteria detail (XCNF_SELECT under the view list): "Update" splits a "start" criterion.
 */
public class CmdPanelUpdateTest extends AdminTestSupport {

    @Test
    void updateSplitsTheXmlOfTheStartCriterion() throws Exception {
        open("XViewFrame");
        // anzeige holds APP_NAME, groupEnabled 0 and sortEnabled 1; they are expected as
        // CRITERIA_VALUE APP_NAME, IS_ENABLED null and IS_ENABLED x.
        sql("insert into XCNF_SELECT(VIEW_NAME,CRITERIA_NAME,CONTEXT_NR,CRITERIA_VALUE) values ('XButton','start',1,"
                + "'<anzeige>APP_NAME</anzeige><groupEnabled>0</groupEnabled><sortEnabled>1</sortEnabled>')");
        select(frame.getViewPanel(), "VIEW_NAME", "XButton");
        IViewPanel criteria = detail("Criteria");
        select(criteria, "CRITERIA_NAME", "start");
        press(criteria, "Update");
        // The split rows are checked only after Speichern has stored them.
        press(criteria, "Speichern");
        await("rows", counts("select count(*) from XCNF_SELECT where VIEW_NAME='XButton' and CONTEXT_NR=1", 4));
        assertEquals("APP_NAME", value("select CRITERIA_VALUE from XCNF_SELECT where CRITERIA_NAME='start.anzeige'"));
        assertEquals(1, count("select count(*) from XCNF_SELECT where CRITERIA_NAME='start.group' and IS_ENABLED is null"));
        assertEquals(1, count("select count(*) from XCNF_SELECT where CRITERIA_NAME='start.sort' and IS_ENABLED='x'"));
    }
}
