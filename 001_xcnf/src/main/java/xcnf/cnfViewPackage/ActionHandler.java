package xcnf.cnfViewPackage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
* Actions of a view panel with the function mask that enables them. The panel adds each action to
* its context menu and enables it by the selection: mask 64 needs selected rows, other masks are
* always enabled.
*/
public class ActionHandler {

    /** the action works on the selected rows */
    public static final int SELECTION = 64;

    private final List<Action> myActions = new ArrayList<Action>();
    private final List<Integer> myMasks = new ArrayList<Integer>();
    private final List<Runnable> myListeners = new ArrayList<Runnable>();
    /**
     * Starts at 0, so selection actions added before the first setSelected are disabled.
     */
    private int mySelected;

    /**
    * register an action under a function mask
    */
    public void add(Action action, int mask) {
        myActions.add(action);
        myMasks.add(mask);
        enable(action, mask);
        // Listeners run after each add, when the new action is already enabled for the current
        // selection.
        for (Runnable r : myListeners) {
            r.run();
        }
    }

    /**
     * The live list, not a copy.
     */
    public List<Action> getActions() {
        return myActions;
    }

    /**
    * the number of selected rows changed
    */
    void setSelected(int selected) {
        mySelected = selected;
        for (int i = 0; i < myActions.size(); i++) {
            enable(myActions.get(i), myMasks.get(i));
        }
    }

    private void enable(Action action, int mask) {
        // The test is bitwise, so a mask such as 66 (64 | 2) also needs a selected row.
        action.setEnabled((mask & SELECTION) == 0 || mySelected > 0);
    }

    /** called whenever an action is added */
    void addChangeListener(Runnable listener) {
        myListeners.add(listener);
    }
}
