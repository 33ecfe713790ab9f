/*
 * Switches the command panel of view XViewName to CmdPanelGetValue in XCNF_VIEW, makes and shows a
 * frame for that view on the event thread, and checks that Abbrechen hides the frame and that OK
 * hides it too.
 */
package xcnf.xdev.column;

import org.junit.jupiter.api.Test;

import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewFrameGenerator;
import xcnf.xdev.AdminTestSupport;

/**
 * A view whose command panel is CmdPanelGetValue: OK and Abbrechen hide its frame.
 */
public class CmdPanelGetValueTest extends AdminTestSupport {

    @Test
    void okAndAbbrechenHideTheFrame() throws Exception {
        open("XApplication");
        // The row is changed before the frame is made, so that the frame is built with the new
        // CMD_PANEL_TYPE.
        sql("update XCNF_VIEW set CMD_PANEL_TYPE='xcnf.xdev.column.CmdPanelGetValue' where VIEW_NAME='XViewName'");
        ViewFrame pick = onEdt(() -> {
            ViewFrame f = ViewFrameGenerator.generator(context).viewName("XViewName").findMakeViewFrame(null, true);
            f.setVisible(true);
            return f;
        });
        press(pick.getViewPanel(), "Abbrechen");
        await("hidden", () -> !pick.isVisible());
        // The frame is shown again so that the OK press acts on a visible frame.
        onEdt(() -> {
            pick.setVisible(true);
            return null;
        });
        press(pick.getViewPanel(), "OK");
        await("hidden", () -> !pick.isVisible());
    }
}
