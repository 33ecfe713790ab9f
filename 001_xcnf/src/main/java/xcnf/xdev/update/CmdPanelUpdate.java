/*
 * Expands selected "start" criteria rows, whose value holds an XML fragment, into separate rows of
 * the same view model. doUpdate first resolves the column indices into fields, then update parses
 * each selected row's tags with XmlIn. A tag ending in "Enabled" sets IS_ENABLED on the row
 * "start.<name>", and any other tag sets CRITERIA_VALUE on "start.<tag>". findRow and insertRow
 * find or create that row under the source row's view name and context number, with lastExRow
 * caching the most recent match.
 */
package xcnf.xdev.update;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.IViewModel;
import xcnf.parserPackage.XmlIn;
import xcnf.swing.XJButton;

public final class CmdPanelUpdate extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;
	private javax.swing.JButton updateButton;
	private javax.swing.JPanel buttonPanel;	

	private int viewNameIndex;
	private int criteriaNameIndex;
	private int contextNrIndex;
	private int criteriaValueIndex;
	private int isEnabledIndex;
	/**
	 * Row found or created for the last display/group tag; findRow checks this row before scanning
	 * the whole model.
	 */
	private int lastExRow;
	
	public void init() {
		// Diese Methode baut die GUI auf.

		// Layout-Manager nur einmal setzen!
		setLayout(new java.awt.BorderLayout());

		buttonPanel = new javax.swing.JPanel();
		updateButton = new XJButton();
		updateButton.setText("Update");
		updateButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				doUpdate();
			}
		});
		buttonPanel.add(updateButton);

		add(buttonPanel, java.awt.BorderLayout.CENTER);
	}
	
	private void doUpdate() {
		IViewModel m = myViewPanel.getViewModel();
		
		// The index fields must be set here before any update call, because every helper reads
		// them instead of looking them up again.
		viewNameIndex = m.findColumn("VIEW_NAME");
		criteriaNameIndex = m.findColumn("CRITERIA_NAME");
		contextNrIndex = m.findColumn("CONTEXT_NR");
		criteriaValueIndex = m.findColumn("CRITERIA_VALUE");
		isEnabledIndex = m.findColumn("IS_ENABLED");
		
		int[] selected = myViewPanel.getJTable().getSelectedRows();
		for(int element : selected) {
			update(element);
		}
	}
	
	private void update(int row) {
		IViewModel m = myViewPanel.getViewModel();
		
		String criteriaName = (String)m.getValueAt(row, criteriaNameIndex);
		// Only rows whose criteria name is exactly "start" are expanded; all other selected rows
		// are skipped.
		if(!criteriaName.equals("start")) {
			return;
		}
		
		String value = (String)m.getValueAt(row, criteriaValueIndex);
		if(value==null) {
			return;
		}
		if(value.isEmpty()) {
			return;
		}
		// The value counts as XML only when its first character is '<'; plain values are left as
		// they are.
		if(value.charAt(0)!='<') {
			return;
		}
		
		XmlIn in = new XmlIn(value);
		
		String tag = in.getSTag();
		// Each tag's contents are read right after its start tag, until getSTag returns null.
		while(tag!=null) {
			String contents = in.getContents();
			update(m, row, tag, contents);
			tag = in.getSTag();
		}
	}

	// -- Verarbeiten eines "start"-Criteria-Aufrufs.
	private void update(IViewModel m, int row, String tag, String contents) {
		if(tag.endsWith("Enabled")) {
			// - "isEnabled"-Attribut:
			int endIndex = tag.length()-7;
			String criteriaName = "start." + tag.substring(0, endIndex);
			int exRow = findRow(m, row, criteriaName);
			if(exRow==-1) {
				exRow = insertRow(m, row, criteriaName);
			}
			// Only the exact text "0" disables the row; any other contents, including an empty
			// string, enable it.
			Boolean value = contents.equals("0") ? Boolean.FALSE : Boolean.TRUE;
			updateRow(m, exRow, isEnabledIndex, value);
		}
		else {
			// - Anzeige/Gruppe:
			String criteriaName = "start." + tag;
			// The cache is cleared so this lookup always does a full scan, then it is set to the
			// result. A following "<name>Enabled" tag for the same name can then hit the cache.
			lastExRow = -1;
			int exRow = findRow(m, row, criteriaName);
			if(exRow==-1) {
				exRow = insertRow(m, row, criteriaName);
			}
			lastExRow = exRow;
			updateRow(m, exRow, criteriaValueIndex, contents);
		}	
	}

	/**
	 * A row matches only when view name, context number and criteria name all equal those of the
	 * source row. Returns -1 when no row matches.
	 */
	private int findRow(IViewModel m, int row, String criteriaName) {
		String viewName = (String)m.getValueAt(row, viewNameIndex);
		Long contextNr = (Long)m.getValueAt(row, contextNrIndex);
		
		//- Cache-Test:
		if(lastExRow!=-1) {
			String vn = (String)m.getValueAt(lastExRow, viewNameIndex);
			if(vn.equals(viewName)) {
				Long cnr = (Long)m.getValueAt(lastExRow, contextNrIndex);
				if(cnr.equals(contextNr)) {
					String cn = (String)m.getValueAt(lastExRow, criteriaNameIndex);
					if(cn.equals(criteriaName)) {
						return lastExRow;
					}
				}
			}
		}
	
		int rows = m.getRowCount();
		for(int i=0; i<rows; i++) {
			String vn = (String)m.getValueAt(i, viewNameIndex);
			if(vn.equals(viewName)) {
				Long cnr = (Long)m.getValueAt(i, contextNrIndex);
				if(cnr.equals(contextNr)) {
					String cn = (String)m.getValueAt(i, criteriaNameIndex);
					if(cn.equals(criteriaName)) {
						return i;
					}
				}			
			}
		}	
		return -1;
	}
	
	/**
	 * The new row takes the view name and context number of the source row, and the caller fills
	 * in the value or enabled column.
	 */
	private int insertRow(IViewModel m, int row, String criteriaName) {
		String viewName = (String)m.getValueAt(row, viewNameIndex);
		Long contextNr = (Long)m.getValueAt(row, contextNrIndex);
		int newRow = m.insertRow();
		m.setValueAt(viewName, newRow, viewNameIndex);
		m.setValueAt(criteriaName, newRow, criteriaNameIndex);
		m.setValueAt(contextNr, newRow, contextNrIndex);
		return newRow;
	}
	
	private void updateRow(IViewModel m, int row, int column, Object value) {
		m.setValueAt(value, row, column);
	}	
}
