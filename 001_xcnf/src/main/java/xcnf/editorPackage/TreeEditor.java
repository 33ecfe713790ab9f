/*
 * Edits a key column by picking an entry from a tree built out of a key list, each row placed
 * under the row its parent column points to. getEditor makes a configured editor per column and
 * resolves the key list once; a cell edit shows the key's text and schedules an option dialog with
 * the tree. OK with a selected node stops the edit with that node's key, anything else cancels it.
 */
package xcnf.editorPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IEditor;
import xcnf.basicPackage.IEditorFactory;
import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.keyListPackage.KeyListManager;

/**
* Cell editor of a tree-list column (DATA_TYPE TreeList): the keys of a key list shown as a tree,
* each row under the row whose key is in its parent column. EDITOR_PARAMS:
* {@code <keylist> <parentColumn> [<width> <height>]}
*/
public class TreeEditor extends AbstractEditor implements IEditorFactory {
    private static final long serialVersionUID = 1L;

    private transient IKeyList myKeyList;
    private String myKeyListName;
    private String myParentColumn;
    /**
     * Default dialog size in pixels, also the fallback when the parameters give none.
     */
    private int myWidth = 300;
    private int myHeight = 400;
    private Object myValue;
    private boolean myOpen;

    private final JLabel myLabel = new JLabel();
    private final JPanel myComponent = new JPanel(new BorderLayout());

    public TreeEditor() {
        JButton button = new JButton("...");
        button.setMargin(new java.awt.Insets(0, 2, 0, 2));
        button.addActionListener(e -> startCellEditing());
        myComponent.add(myLabel, BorderLayout.CENTER);
        myComponent.add(button, BorderLayout.EAST);
    }

    @Override
    public IEditor getEditor(ViewContext context, String params) {
        TreeEditor editor = new TreeEditor();
        StringTokenizer st = new StringTokenizer(params == null ? "" : params);
        editor.myKeyListName = st.hasMoreTokens() ? st.nextToken() : null;
        editor.myParentColumn = st.hasMoreTokens() ? st.nextToken() : null;
        try {
            // Missing size tokens fall back to this factory's size. A non-number stops parsing
            // where it occurs: "K P 500 x" keeps width 500 and the default height 400.
            editor.myWidth = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : myWidth;
            editor.myHeight = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : myHeight;
        } catch (NumberFormatException exc) {
            // "<width> <height>" not filled in yet: the default size
        }
        // The key list is fetched once here and kept for every edit this editor makes.
        editor.myKeyList = context.getInstance(KeyListManager.class).getKeylist(editor.myKeyListName);
        return editor;
    }

    @Override
    protected Component getComponent(Object value) {
        myValue = value;
        // The label shows the key list's text for the key, not the raw key.
        Object text = value == null ? null : myKeyList.getValue(value);
        myLabel.setText(text == null ? "" : String.valueOf(text));
        startCellEditing();
        return myComponent;
    }

    @Override
    public Object getCellEditorValue() {
        return myValue;
    }

    /**
    * open the tree of the keys
    */
    public void startCellEditing() {
        if (myOpen) {
            return;
        }
        myOpen = true;
        // Deferred so the current event finishes before the blocking option dialog; myOpen stays
        // set until the dialog has returned, so button clicks in between open no second tree.
        SwingUtilities.invokeLater(() -> {
            try {
                openDialog();
            } finally {
                myOpen = false;
            }
        });
    }

    private void openDialog() {
        JTree tree;
        try {
            tree = new JTree(buildTree());
        } catch (RuntimeException exc) {
            cancelCellEditing();
            Global.err("Der Baum der Schlüsselliste " + myKeyListName + " kann nicht aufgebaut werden.", exc);
            return;
        }
        // The root is an invisible holder; top-level entries appear as its children with their own
        // expand handles.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // getRowCount grows as rows are expanded, so children shown by expanding row i are reached
        // later in the same loop and every level ends up open.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setPreferredSize(new Dimension(myWidth, myHeight));
        // showOptionDialog returns the index of the chosen option, 0 for OK, or CLOSED_OPTION when
        // the window is closed.
        int answer = JOptionPane.showOptionDialog(myTable, scroll, myKeyListName, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, new Object[] { "OK", "Abbrechen" }, "OK");
        TreePath path = tree.getSelectionPath();
        // OK without a selected node cancels just like Abbrechen.
        if (answer == 0 && path != null) {
            myValue = ((Node) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).key;
            stopCellEditing();
        } else {
            cancelCellEditing();
        }
    }

    /** the rows of the key list, each under the row of its parent key */
    private DefaultMutableTreeNode buildTree() {
        IViewModel model = myKeyList.getBaseModel();
        int parentIndex = model.findColumn(myParentColumn);
        if (parentIndex == -1) {
            throw new IllegalArgumentException("Spalte " + myParentColumn + " fehlt");
        }
        Object[] keys = myKeyList.getKeys();
        // the nodes by row: the key list finds the parent's row by value (Integer 1 is key Long 1)
        Map<Integer, DefaultMutableTreeNode> nodes = new HashMap<>();
        for (Object key : keys) {
            // One node per key, stored under the row the key list reports for it.
            nodes.put(myKeyList.getRow(key), new DefaultMutableTreeNode(new Node(key, myKeyList.getValue(key))));
        }
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (Object key : keys) {
            int row = myKeyList.getRow(key);
            // The parent column's value is resolved to a row through the key list, the same way as
            // the keys themselves.
            int parentRow = myKeyList.getRow(model.getValueAt(row, parentIndex));
            // A row naming itself as parent, or a parent row that has no node, goes directly under
            // the root.
            DefaultMutableTreeNode parentNode = parentRow == row ? null : nodes.get(parentRow);
            (parentNode != null ? parentNode : root).add(nodes.get(row));
        }
        return root;
    }

    /** a key with its text */
    private static final class Node {
        final Object key;
        final Object text;

        Node(Object key, Object text) {
            this.key = key;
            this.text = text;
        }

        @Override
        public String toString() {
            // JTree shows a DefaultMutableTreeNode by the string of its user object, so this text,
            // not the key, is what appears.
            return String.valueOf(text);
        }
    }
}
