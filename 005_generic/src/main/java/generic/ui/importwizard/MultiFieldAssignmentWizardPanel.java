/*
 * Wizard page that lets the user keep several named field mappings, each assigning source columns
 * of the import preview to the target's attributes, and shows them in an editable tree with
 * preview values. MappingTreeModel holds the ordered list of Mapping objects and builds the tree
 * levels on demand: a hidden root, one node per mapping, one Assignment per target attribute, and
 * up to 25 preview strings plus an ellipsis row under each assigned column. The buttons beside the
 * tree reorder, add, duplicate, edit and delete mappings through the model, then reload it and
 * restore the selection. update() rebuilds the model from the shared Properties through
 * loadOptions, and back, next and cancelling write it back through storeOptions, using mapping
 * numbers that start at 1.
 */
package generic.ui.importwizard;

import generic.io.DataObjectMetaData;
import generic.ui.swing.tree.AbstractTreeModel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTree;

/**
 * Keeps the tree, its model and the mandatory flags as fields because the button actions and the
 * option load and store methods all work on the same model instance.
 */
final class MultiFieldAssignmentWizardPanel extends AbstractImportWizardPanel {

    private static final long serialVersionUID = 4470413118269601370L;

    /**
     * {@link java.io.Serializable} not supported.
     * @param oos
     *            The {@link ObjectOutputStream} with which the object should be
     *            written.
     * @throws IOException
     *             Always!
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Always throws, so any attempt to serialize the panel fails with an IOException.
        throw new IOException("This class is NOT serializable!");
    }

    /**
     * Icon shown for mapping nodes, read from a resource that sits next to this class.
     */
    protected final ImageIcon mapIcon = new ImageIcon(getClass().getResource(
            "map.gif"));

    /**
     * Icon shown for the per-attribute assignment nodes below each mapping.
     */
    protected final ImageIcon mapEntryIcon = new ImageIcon(getClass()
            .getResource("mapentry.gif"));

    /**
     * One flag per target attribute, in metadata order, passed to the edit dialog to tell it which
     * target fields must be assigned.
     */
    protected boolean[] mandatory;

    protected JTree tree;

    protected MappingTreeModel treeModel;

    /**
     * Number of mappings present right after the last loadOptions; storeOptions uses it to delete
     * property entries for mappings removed since then.
     */
    protected int loadedMappingCount;

    /**
     * Create a {@link MultiFieldAssignmentWizardPanel}.
     * 
     * @param wizardComponents
     *            The {@link ImportWizardComponents} gives access to wizard
     *            panels and properties shared between wizard panels.
     * @see generic.ui.importwizard.AbstractImportWizardPanel#AbstractImportWizardPanel(generic.ui.importwizard.ImportWizardComponents)
     */
    public MultiFieldAssignmentWizardPanel(
            ImportWizardComponents wizardComponents) {
        super(wizardComponents);
        init();
    }

    private void init() {
        setBannerTitle("Mehrfach-Import");
        setBannerText("Zusätzliche Feldzuordnungen über Erweiterungs-Tasten hinzufügen.");
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        DataObjectMetaData targetMetaData = wizardComponents
                .getTargetMetaData();
        // The flags are copied once, at construction; the array length equals the target attribute
        // count, which is also the number of children under each mapping node.
        mandatory = new boolean[targetMetaData.getAttributeCount()];
        for (int i = 0; i < mandatory.length; ++i) {
            mandatory[i] = targetMetaData.isMandatory(i);
        }
        DataObjectMetaData metaData = getImportWizardComponents()
                .getTargetMetaData();
        treeModel = new MappingTreeModel(metaData);
        // Tree labels come from the node objects: mapping names and assignment labels. Anything
        // else, such as the preview strings, falls back to the default text.
        this.tree = new JXTree(treeModel) {
            private static final long serialVersionUID = 1L;

            @Override
            public String convertValueToText(Object value, boolean selected,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                String s = null;
                if (value instanceof Mapping) {
                    s = ((Mapping) value).name;
                } else if (value instanceof Assignment) {
                    s = ((Assignment) value).label;
                }
                if (null != s) {
                    return s;
                }
                return super.convertValueToText(value, selected, expanded,
                        leaf, row, hasFocus);
            }

            // A path of length two is the root plus one mapping, so in-place editing can only
            // rename mappings, and valueForPathChanged rejects any other node.
            @Override
            public boolean isPathEditable(TreePath path) {
                // possible to change only the root's children (mappings)
                return path.getPathCount() == 2;
            }
        };
        this.tree.setEditable(true);
        // The root is a plain placeholder object with no label, so it is hidden and the mappings
        // appear as top-level rows with handles.
        this.tree.setRootVisible(false);
        this.tree.setShowsRootHandles(true);
        this.tree.expandRow(0);
        // With single selection, each button action reads one selection path and acts on its last
        // component.
        this.tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Renderer that picks the icon by node type. It stores the open or closed icon before
        // delegating because the superclass chooses among its stored icons during that call.
        final DefaultTreeCellRenderer customTreeCellRenderer = new DefaultTreeCellRenderer() {
            private static final long serialVersionUID = -5790642450855334845L;

            {
                // Leaves are the preview value strings, and they get no icon.
                setLeafIcon(null);
            }

            @Override
            public Component getTreeCellRendererComponent(JTree tree,
                    Object value, boolean sel, boolean expanded, boolean leaf,
                    int row, boolean hasFocus) {
                Icon newIcon = null;
                if (value instanceof Mapping) {
                    newIcon = mapIcon;
                } else if (value instanceof Assignment) {
                    newIcon = mapEntryIcon;
                }
                // Only non-leaf nodes, mappings and assignments, get the type icon; leaves keep
                // the null leaf icon set above.
                if (!leaf) {
                    if (expanded) {
                        setOpenIcon(newIcon);
                    } else {
                        setClosedIcon(newIcon);
                    }
                }
                final Component component = super
                        .getTreeCellRendererComponent(tree, value, sel,
                                expanded, leaf, row, hasFocus);
                return component;
            }

        };
        this.tree.setCellRenderer(customTreeCellRenderer);
        // The editor reuses the custom renderer, so a mapping being renamed shows the same icon as
        // when it is displayed.
        final DefaultTreeCellEditor customTreeCellEditor = new DefaultTreeCellEditor(
                tree, customTreeCellRenderer);
        this.tree.setCellEditor(customTreeCellEditor);
        final JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        final Border border = BorderFactory
                .createBevelBorder(BevelBorder.LOWERED);
        scrollPane.setBorder(border);

        // Moves the selected mapping one place up without wrapping. moveUp reloads the model
        // itself, and the same path is then selected again; it stays valid because it holds the
        // root and the unchanged Mapping object.
        final JButton upButton = new JButton(new AbstractAction(null,
                new ImageIcon(getClass().getResource("up.gif"))) {
            private static final long serialVersionUID = 879479054985925479L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The selection listener below enables this button only while a mapping is
                // selected, so the path comes from a mapping row.
                TreePath path = tree.getSelectionModel().getSelectionPath();
                Object node = path.getLastPathComponent();
                if (node instanceof Mapping) {
                    Mapping mapping = (Mapping) node;
                    if (treeModel.moveUp(mapping, false)) {
                        tree.setSelectionPath(path);
                    }
                }
            }
        });
        upButton.setEnabled(false);
        upButton.setToolTipText("Ausgew\u00e4hlte Feldzuordnung nach oben verschieben.");

        // Works like the up action. At the last position moveDown returns false, and the selection
        // is left as it is.
        final JButton downButton = new JButton(new AbstractAction(null,
                new ImageIcon(getClass().getResource("down.gif"))) {
            private static final long serialVersionUID = 5551203097421877123L;

            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath path = tree.getSelectionModel().getSelectionPath();
                Object node = path.getLastPathComponent();
                if (node instanceof Mapping) {
                    Mapping mapping = (Mapping) node;
                    if (treeModel.moveDown(mapping, false)) {
                        tree.setSelectionPath(path);
                    }
                }
            }
        });
        downButton.setEnabled(false);
        downButton.setToolTipText("Ausgew\u00e4hlte Feldzuordnung nach unten verschieben.");
        
        final JButton appendButton = new JButton();
        // Appends a fresh mapping with a unique default name, reloads, and selects row count minus
        // one, which is the new last mapping when only the mapping rows are showing.
        appendButton.setAction(new AbstractAction(null,
                new ImageIcon(getClass().getResource("newmap.gif"))) {
            private static final long serialVersionUID = -3431398050274439716L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // newMapping leaves assignments null; getChild then lists every target attribute
                // with an empty source and index -1.
                Mapping mapping = treeModel.newMapping();
                treeModel.addMapping(mapping);
                // addMapping fires no model event, so the explicit reload is what makes the new
                // node appear.
                treeModel.reload();
                tree
                        .setSelectionRow(treeModel.getChildCount(treeModel
                                .getRoot()) - 1);
            }
        });
        appendButton.setToolTipText("Neue Feldzuordung einf\u00fcgen.");

        final JButton duplicateButton = new JButton();
        // Duplicates the selected mapping at the end of the list. The copy gets a unique "Kopie
        // von" name and refers to the source's assignments array, and its path is built from the
        // selected path's parent, the root.
        duplicateButton.setAction(new AbstractAction(null,
                new ImageIcon(getClass().getResource("dupmap.gif"))) {
            private static final long serialVersionUID = 7248996229770535116L;

            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath path = tree.getSelectionModel().getSelectionPath();
                Object node = path.getLastPathComponent();
                if (node instanceof Mapping) {
                    Mapping mapping = (Mapping) node;
                    Mapping mappingCopy = treeModel.copyMapping(mapping);
                    treeModel.addMapping(mappingCopy);
                    treeModel.reload();
                    TreePath newPath = path.getParentPath().pathByAddingChild(
                            mappingCopy);
                    tree.setSelectionPath(newPath);
                }
            }
        });
        duplicateButton.setEnabled(false);
        duplicateButton.setToolTipText("Ausgew\u00e4hlte Feldzuordnung duplizieren.");

        final JButton editButton = new JButton();
        // Opens a dialog sized like the wizard and filled with the preview columns, the target
        // attributes, the mandatory flags and this mapping's current assignments.
        editButton.setAction(new AbstractAction(null,
                new ImageIcon(getClass().getResource("mapprops.gif"))) {
            private static final long serialVersionUID = 1179882560421854568L;

            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath path = tree.getSelectionModel().getSelectionPath();
                Object node = path.getLastPathComponent();
                if (node instanceof Mapping) {
                    Mapping mapping = (Mapping) node;
                    FieldAssignmentDialog dialog = new FieldAssignmentDialog(getImportWizardComponents().getWizard(), getImportWizardComponents().getWizard().getDefaultRenderer());
                    dialog.setSize(getImportWizardComponents().getWizard().getSize());
                    dialog.setTitle("Feldzuordnung bearbeiten");
                    dialog.setLocationRelativeTo(editButton);
                    ImportWizardComponents wizardComponents = getImportWizardComponents();
                    TableModel previewTableModel = wizardComponents
                    .getPreviewTableModel();
                    DataObjectMetaData targetMetaData = wizardComponents
                            .getTargetMetaData();
                    TableModel targetTableModel = new DataObjectMetaDataTableModelAdaptor(
                            targetMetaData);
                    dialog.fieldAssignmentPanel.reset(previewTableModel, targetTableModel, mandatory);
                    dialog.fieldAssignmentPanel.addAssignments(mapping.assignments);
                    int status = dialog.showFieldAssignmentDialog();
                    // Only OK writes the edited assignments back. The reload then rebuilds the
                    // assignment labels from the new array.
                    if (status == JOptionPane.OK_OPTION) {
                        mapping.assignments = dialog.fieldAssignmentPanel.getAssignments();
                        treeModel.reload();
                    }
                }
            }
        });
        editButton.setEnabled(false);
        editButton.setToolTipText("Ausgew\u00e4hlte Feldzuordnung bearbeiten.");

        final JButton deleteButton = new JButton();
        deleteButton.setAction(new AbstractAction(null, new ImageIcon(getClass()
                .getResource("delete.gif"))) {
            private static final long serialVersionUID = -7231418826821662973L;

            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath path = tree.getSelectionModel().getSelectionPath();
                int[] selectedRows = tree.getSelectionRows();
                Object node = path.getLastPathComponent();
                if (node instanceof Mapping) {
                    Mapping mapping = (Mapping) node;
                    treeModel.removeMapping(mapping);
                    treeModel.reload();
                    // After removal, the row just above the deleted one is selected, or row 0 if
                    // the first row was deleted; for example, deleting at row 3 selects row 2.
                    int selectionRow = selectedRows[0] == 0 ? 0
                            : selectedRows[0] - 1;
                    tree.setSelectionRow(selectionRow);
                }
            }
        });
        deleteButton.setEnabled(false);
        deleteButton.setToolTipText("Ausgew\u00e4hlte Feldzuordnung l\u00f6schen.");

        // Enables the mapping buttons only when a Mapping was just selected; a deselection, or
        // selecting an assignment or preview row, disables them all. Delete also needs more than
        // one mapping, so the last remaining mapping cannot be deleted from here.
        this.tree.getSelectionModel().addTreeSelectionListener(
                new TreeSelectionListener() {
                    @Override
                    public void valueChanged(TreeSelectionEvent e) {
                        TreePath path = e.getPath();
                        Object node = path.getLastPathComponent();
                        if (e.isAddedPath() && node instanceof Mapping) {
                            upButton.setEnabled(true);
                            downButton.setEnabled(true);
                            duplicateButton.setEnabled(true);
                            editButton.setEnabled(true);
                            deleteButton.setEnabled(treeModel
                                    .getChildCount(treeModel.getRoot()) > 1);
                        } else {
                            upButton.setEnabled(false);
                            downButton.setEnabled(false);
                            duplicateButton.setEnabled(false);
                            editButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                        }
                    }
                });

        // One column and twelve rows. The buttons sit in rows 0, 2, 4, 6, 8 and 10, with 4-pixel
        // gaps and a wider 8-pixel gap after the two move buttons. The final FILL row takes the
        // remaining height, so the buttons stay at the top.
        final JPanel treeCmdPanel = new JPanel(new TableLayout(
                                               new double[][] {{TableLayoutConstants.PREFERRED},
                                                               {TableLayoutConstants.PREFERRED,
                                                                4,
                                                                TableLayoutConstants.PREFERRED,
                                                                8,
                                                                TableLayoutConstants.PREFERRED,
                                                                4,
                                                                TableLayoutConstants.PREFERRED,
                                                                4,
                                                                TableLayoutConstants.PREFERRED,
                                                                4,
                                                                TableLayoutConstants.PREFERRED,
                                                                TableLayoutConstants.FILL}}));
        final Border cmdPanelBorder = BorderFactory.createEmptyBorder(0, 4, 0, 0);
        treeCmdPanel.setBorder(cmdPanelBorder);
        treeCmdPanel.add(upButton, "0,0");
        treeCmdPanel.add(downButton, "0,2");
        treeCmdPanel.add(appendButton, "0,4");
        treeCmdPanel.add(duplicateButton, "0,6");
        treeCmdPanel.add(editButton, "0,8");
        treeCmdPanel.add(deleteButton, "0,10");
        final JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.add(scrollPane, BorderLayout.CENTER);
        treePanel.add(treeCmdPanel, BorderLayout.EAST);
        final Border treePanelBorder = BorderFactory.createEmptyBorder(7, 0, 0, 0);
        treePanel.setBorder(treePanelBorder);

        // The tree panel fills the middle column between two 15% margins and occupies the first
        // row, above a 14-pixel strip at the bottom.
        getWizardPane().setLayout(
                new TableLayout(new double[][] {
                        { 0.15, TableLayoutConstants.FILL,
                                0.15 },
                        { TableLayoutConstants.FILL, 14.0d } }));
        getWizardPane().add(treePanel, "1,0");
    }

    @Override
    public void cancelling() {
        // Even on cancel, the current mappings are written to the shared properties.
        storeOptions();
    }

    @Override
    public void update() {
        // Rebuilds the tree from the stored properties, so tree changes not yet written by
        // storeOptions are dropped.
        updateTreeModel();
    }

    @Override
    public void back() {
        storeOptions();
        super.back();
    }

    @Override
    public void next() {
        // Stores the mappings, then switches straight to the read panel rather than calling
        // super.next().
        storeOptions();
        switchPanel(getImportWizardComponents().getReadWizardPanel());
    }

    /**
     * Initializes the model for the {@link JTree} that is the base for the
     * user's selections. The source table model is updated to the current
     * preview and the mappings are reloaded from the options.
     */
    void updateTreeModel() {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        TableModel previewTableModel = wizardComponents
                .getPreviewTableModel();
        // This is an identity check: the model's reference is replaced only when the wizard now
        // holds a different preview model.
        if (treeModel.getSourceTableModel() != previewTableModel) {
            treeModel.setSourceTableModel(previewTableModel);
        }
        // Clearing first stops the stored mappings from being appended a second time on each
        // update.
        treeModel.clear();
        loadOptions();
    }

    /**
     * Initialize the {@link MultiFieldAssignmentWizardPanel}. Here, options are
     * loaded from the {@link java.util.Properties}-instance which is shared
     * between all wizard panels.
     */
    protected void loadOptions() {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        Properties props = wizardComponents.getProperties();
        DataObjectMetaData targetMetaData = wizardComponents
                .getTargetMetaData();

        TableModel previewTableModel = wizardComponents
                .getPreviewTableModel();
        int sourceColumnCount = previewTableModel.getColumnCount();

        // load the assignments for each mapping from the configuration
        // and create a mapping for each set of assignments,
        // until no further set can be loaded.
        // source columns beyond the preview are reset to unassigned.
        for (int i = 1;; i++) {
            // A gap in the numbering also ends the list: if sets 1, 2 and 4 are stored, only 1 and
            // 2 are loaded.
            int[] assignments = FieldAssignmentWizardPanel.loadAssignments(props, "" + i,
                    targetMetaData);
            if (assignments == null) {
                break;
            }
            // The name is read from key "mappings<i>.name" and falls back to "Standard" when
            // absent.
            String assignmentName = props.getProperty("mappings" + i
                    + ".name", "Standard");
                for (int j = 0; j < assignments.length; ++j) {
                    // Example: if the preview has 4 columns (0 to 3), stored indices {0, 5, 3}
                    // become {0, -1, 3}.
                    if (assignments[j] >= sourceColumnCount) {
                        assignments[j] = -1;
                    }
                }
            treeModel.addMapping(assignmentName, assignments);
        }
        // Remembered so that storeOptions can clear numbers that were loaded but no longer exist.
        loadedMappingCount = treeModel
                .getChildCount(treeModel.getRoot());
        // addMapping fires no events, so a single reload after the loop shows all loaded mappings.
        treeModel.reload();
    }

    /**
     * Store the mappings into the shared {@link java.util.Properties} and
     * remove entries of previously loaded mappings that no longer exist.
     */
    protected void storeOptions() {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        Properties props = wizardComponents.getProperties();
        DataObjectMetaData targetMetaData = wizardComponents
                .getTargetMetaData();
        Object root = treeModel.getRoot();
        int count = treeModel.getChildCount(root);
        // Mappings are renumbered from 1 in their current tree order, so moving or deleting one
        // rewrites the numbers of all the mappings after it.
        for (int i = 0; i < count; i++) {
            Mapping mapping = (Mapping) treeModel.getChild(root, i);
            FieldAssignmentWizardPanel.storeAssignments(props, "" + (i + 1),
                    targetMetaData, mapping.assignments);
            props.setProperty("mappings" + (i + 1) + ".name",
                    mapping.name);
        }
        // Example: 3 mappings were loaded and one was deleted, so count is 2, and number 3's
        // assignments and name are removed. When count is at least loadedMappingCount, this loop
        // does nothing.
        for (int i = count; i < loadedMappingCount; i++) {
            FieldAssignmentWizardPanel.clearAssignments(props, "" + (i + 1));
            props.remove("mappings" + (i + 1) + ".name");
        }
    }

    /**
     * Reads the assignment sets numbered 1, 2 and so on, stopping at the first missing one. It
     * returns them in order, without names and without clipping to a preview column count; if no
     * set is stored, it returns an empty array.
     */
    static int[][] loadAssignments(Properties props,
            DataObjectMetaData targetMetaData) {
        ArrayList<int[]> list = new ArrayList<int[]>();
        for (int i = 1;; i++) {
            int[] assignments = FieldAssignmentWizardPanel.loadAssignments(props, "" + i,
                    targetMetaData);
            if (assignments == null) {
                break;
            }
            list.add(assignments);
        }
        int[][] ret = new int[list.size()][];
        list.toArray(ret);
        return ret;
    }

    /**
     * One named mapping. assignments is indexed by target attribute and holds a source column
     * index, or -1 for unassigned, and it is null for a mapping made by newMapping.
     */
    static final class Mapping {
        String name;
        int[] assignments;
    }

    /**
     * Tree node for one target attribute of a mapping, built anew by each getChild call, so two
     * calls for the same position return different objects.
     */
    static final class Assignment {
        String label;
        int sourceColumnIndex;
    }

    /**
     * Tree model over a list of Mapping objects. clear, addMapping and removeMapping fire no
     * events, so callers must call reload afterwards; moveUp and moveDown reload on their own.
     */
    static final class MappingTreeModel extends AbstractTreeModel {

        public MappingTreeModel(DataObjectMetaData targetMetaData) {
            this.targetMetaData = targetMetaData;
        }

        /**
         * Number of preview rows shown under an assigned column; one extra child stands for the
         * remaining rows.
         */
        static final int PREVIEW_LIMIT = 25;

        /**
         * Placeholder root, compared by identity in getChild, getChildCount and getIndexOfChild.
         */
        final Object root = new Object();

        final List<Mapping> mappings = new ArrayList<Mapping>();

        /**
         * getChild reads column names and preview values from this model, so it must be set before
         * assigned attributes are shown or expanded.
         */
        TableModel sourceTableModel;

        DataObjectMetaData targetMetaData;

        /**
         * @param sourceTableModel
         *            The sourceTableModel to set.
         */
        public final void setSourceTableModel(TableModel sourceTableModel) {
            this.sourceTableModel = sourceTableModel;
        }

        /**
         * @return A {@link TableModel} which contains preview information.
         */
        public final TableModel getSourceTableModel() {
            return sourceTableModel;
        }

        /**
         * Clear the model of mapping and assignment information.
         */
        public void clear() {
            mappings.clear();
        }

        /**
         * Move the {@link Mapping} up.
         * 
         * @param mapping
         *            The {@link Mapping} to move up.
         * @param wrap
         *            Wrap up to the last index if at the first.
         * @return <t>true</t>, if the {@link Mapping} could be moved up.<br>
         *         <t>false</t> if
         *         <ul>
         *         <li>the {@link Mapping} was already the first or</li>
         *         <li>there are less than 2 {@link Mapping}s.</li>
         *         </ul>
         */
        public boolean moveUp(Mapping mapping, boolean wrap) {
            // Fewer than two mappings, or a mapping not in the list, leaves the list unchanged.
            // Example with A, B, C: moveUp(A, true) swaps A and C, giving C, B, A, while moveUp(A,
            // false) returns false.
            if (mappings.size() > 1) {
                int index = mappings.indexOf(mapping);
                if (index != -1) {
                    int siblingIndex = index - 1;
                    if (siblingIndex == -1) {
                        if (!wrap) {
                            return false;
                        }
                        siblingIndex = mappings.size() - 1;
                    }
                    Mapping sibling = mappings.get(siblingIndex);
                    mappings.set(siblingIndex, mapping);
                    mappings.set(index, sibling);
                    reload();
                    return true;
                }
            }
            return false;
        }

        /**
         * Move the {@link Mapping} down.
         * 
         * @param mapping
         *            The {@link Mapping} to move down.
         * @param wrap
         *            Wrap down to the first if at the last.
         * @return <t>true</t>, if the {@link Mapping} could be moved down.<br>
         *         <t>false</t> if
         *         <ul>
         *         <li>the {@link Mapping} was already the last or</li>
         *         <li>there are less than 2 {@link Mapping}s.</li>
         *         </ul>
         */
        public boolean moveDown(Mapping mapping, boolean wrap) {
            if (mappings.size() > 1) {
                int index = mappings.indexOf(mapping);
                if (index != -1) {
                    // Example with A, B, C: moveDown(C, true) swaps C with A, giving C, B, A,
                    // while moveDown(C, false) returns false.
                    int siblingIndex = index + 1;
                    if (siblingIndex == mappings.size()) {
                        if (!wrap) {
                            return false;
                        }
                        siblingIndex = 0;
                    }
                    Mapping sibling = mappings.get(siblingIndex);
                    mappings.set(siblingIndex, mapping);
                    mappings.set(index, sibling);
                    reload();
                    return true;
                }
            }
            return false;
        }

        /**
         * Adds a {@link Mapping} with the given <t>name</t> and the given
         * <t>assignment</t> information.
         * 
         * @param name
         *            The name.
         * @param assignments
         *            The <t>int</t> array with the assigned source column
         *            indices.
         * @return <t>true</t>, if the {@link Mapping} has been added.
         */
        public boolean addMapping(String name, int[] assignments) {
            Mapping mapping = makeMapping();
            mapping.name = name;
            mapping.assignments = assignments;
            return addMapping(mapping);
        }

        public boolean addMapping(Mapping mapping) {
            // ArrayList.add always returns true, and duplicates are not checked.
            return mappings.add(mapping);
        }

        /**
         * Removes a {@link Mapping} from the tree model.
         * 
         * @param mapping
         *            The {@link Mapping} to be removed.
         * @return <t>true</t>, if the {@link Mapping} has been removed.
         *         <t>false</t> otherwise.
         */
        public boolean removeMapping(Mapping mapping) {
            // Removes the first element equal to the argument. Mapping does not override equals,
            // so the match is by identity.
            return mappings.remove(mapping);
        }

        /**
         * Create a new {@link Mapping}.
         * 
         * @return The new {@link Mapping}.
         */
        public Mapping newMapping() {
            Mapping ret = new Mapping();
            ret.name = makeNextMappingNameForNew();
            return ret;
        }

        /**
         * Create a {@link Mapping} as a copy from the given <t>source</t>.
         * 
         * @param source
         *            The source {@link Mapping} to copy from.
         * @return The new {@link Mapping}, a copy of <t>source</t>.
         */
        public Mapping copyMapping(Mapping source) {
            Mapping ret = new Mapping();
            ret.name = makeNextMappingNameForCopyOf(source);
            // The copy refers to the same assignments array as the source.
            ret.assignments = source.assignments;
            return ret;
        }

        /**
         * Factory method to create empty {@link Mapping}s.
         * 
         * @return A new, empty {@link Mapping}.
         */
        public Mapping makeMapping() {
            return new Mapping();
        }

        /**
         * Returns the base name if it is free, otherwise the first free numbered variant from 2
         * upward. For example, if "Neue Feldzuordnung" and "Neue Feldzuordnung (2)" are taken, it
         * yields "Neue Feldzuordnung (3)".
         */
        private String makeNextMappingNameForNew() {
            String baseName = "Neue Feldzuordnung";
            if (testMappingName(baseName)) {
                return baseName;
            }
            for (int i = 2; i < Integer.MAX_VALUE; i++) {
                String name = baseName + " (" + i + ")";
                if (testMappingName(name)) {
                    return name;
                }
            }
            return baseName;
        }

        private String makeNextMappingNameForCopyOf(Mapping mapping) {
            String baseName = "Kopie von " + mapping.name;
            if (testMappingName(baseName)) {
                return baseName;
            }
            for (int i = 2; i < Integer.MAX_VALUE; i++) {
                // Example: copying "Standard" when "Kopie von Standard" already exists gives
                // "Kopie (2) von Standard".
                String name = "Kopie (" + i + ") von " + mapping.name;
                if (testMappingName(name)) {
                    return name;
                }
            }
            return baseName;
        }

        /**
         * True when no mapping has exactly this name; a null name is rejected with an exception.
         */
        private boolean testMappingName(String name) {
            if (null == name) {
                throw new IllegalArgumentException();
            }
            boolean unused = true;
            for (Mapping mapping : mappings) {
                if (name.equals(mapping.name)) {
                    unused = false;
                    break;
                }
            }
            return unused;
        }

        public void reload() {
            // Signals that everything below the root changed, so the tree queries the whole
            // structure again, including freshly built assignment labels.
            fireTreeStructureChanged(this, new Object[] { root }, null, null);
        }

        @Override
        public Object getRoot() {
            return root;
        }

        @Override
        public Object getChild(Object parent, int index) {
            Object child = null;
            if (parent == root) {
                // parent is root, child must be the Mapping
                child = mappings.get(index);
            } else if (parent instanceof Mapping) {
                // parent is a Mapping, child is a target attribute wrapped
                // in an Assignment; the index is the target attribute
                // index, its source column is mapping.assignments[index]
                Mapping mapping = (Mapping) parent;
                String sourceColumnName = "";
                int sourceColumnIndex = -1;
                if (null != mapping.assignments
                        && index < mapping.assignments.length) {
                    sourceColumnIndex = mapping.assignments[index];
                    if (sourceColumnIndex != -1) {
                        // The label is the target attribute label, " : ", and the source column
                        // name as returned by maskFieldName; an unassigned attribute ends with an
                        // empty name.
                        sourceColumnName = FieldAssignmentPanel.FieldAssignmentSourceColumnsTableModel
                                .maskFieldName(sourceColumnIndex, sourceTableModel
                                        .getColumnName(sourceColumnIndex));
                    }
                }
                Assignment assignment = new Assignment();
                assignment.label = targetMetaData.getAttributeLabel(index) + " : "
                        + sourceColumnName;
                assignment.sourceColumnIndex = sourceColumnIndex;
                child = assignment;
            } else if (parent instanceof Assignment) {
                // parent is an Assignment, child is the preview value as
                // a String
                if (index == PREVIEW_LIMIT) {
                    child = "[...] = < ... >";
                } else {
                    Assignment assignment = (Assignment) parent;
                    Object value = sourceTableModel.getValueAt(index,
                            assignment.sourceColumnIndex);
                    child = "[" + (index + 1) + "] = " + value;
                }
            }
            return child;
        }

        @Override
        public int getChildCount(Object parent) {
            int count = 0;
            if (parent == root) {
                // parent is root, child count must be the number of
                // mappings
                count = mappings.size();
            } else if (parent instanceof Mapping) {
                // parent is a Mapping, child count is the number of
                // target attributes
                count = targetMetaData.getAttributeCount();
            } else if (parent instanceof Assignment) {
                // parent is an Assignment, child count is the number
                // of preview values that can be shown
                Assignment assignment = (Assignment) parent;
                // Unassigned attributes have no preview children. Example: 100 preview rows give
                // 26 children (25 values plus the ellipsis), while 10 rows give 10 children and no
                // ellipsis.
                if (assignment.sourceColumnIndex != -1) {
                    count = Math.min(sourceTableModel.getRowCount(),
                            PREVIEW_LIMIT + 1);
                }
            }
            return count;
        }

        /**
         * An unassigned Assignment is therefore a non-leaf with zero children.
         */
        @Override
        public boolean isLeaf(Object node) {
            // only preview values (Strings) are leaves
            return node instanceof String;
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
            // Receives the edited text of a renamed mapping; isPathEditable limits editing to
            // mapping rows, so any other node that reaches here is rejected.
            Object node = path.getLastPathComponent();
            if (node instanceof Mapping) {
                ((Mapping) node).name = newValue == null ? null : newValue
                        .toString();
            } else {
                throw new IllegalArgumentException(
                        "Unexpected value change encountered.");
            }
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            // Only mapping positions can be looked up. Assignment and preview nodes are rebuilt on
            // every getChild call, so lookups below the root return -1.
            int indexOfChild = -1;
            if (parent == root) {
                indexOfChild = mappings.indexOf(child);
            }
            return indexOfChild;
        }

    }
}
