package xcnf.cnfViewPackage;

import javax.swing.Action;

import xcnf.basicPackage.IViewPanel;

/**
* Makes the action of a button configured for a view panel
*/
public interface ViewPanelActionFactory {

    /**
     * Gets the panel the button sits on and the params text configured for the button.
     */
    Action createButtonAction(IViewPanel viewPanel, String params);
}
