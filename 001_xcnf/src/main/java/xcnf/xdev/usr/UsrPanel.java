/*
 * Manages user rows, each of which owns its own layout profile. Inserting or copying a user takes
 * a free profile number and writes an XCNF_PROFILE row of LAYOUT_TYPE. A copy also duplicates the
 * source user's XCNF_VIEW_LAYOUT rows under the new number, and the user row is deleted again if
 * any of this fails. On commit, profiles of new rows are named "<user>-Layout" by direct SQL.
 * Deleting commits first and then purges profiles and layouts no longer referenced.
 */
package xcnf.xdev.usr;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.Statements;
import xcnf.basicPackage.ViewContexts;
import xcnf.cnfViewPackage.CopyParams;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.cnfViewPackage.ViewPanel;

public class UsrPanel extends ViewPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Written to the TYPE column of user and profile rows, and used to filter every profile SQL
	 * statement in this class.
	 */
	private static final int LAYOUT_TYPE = 2;
	
	
//	-- public:
	
	@Override
	public int doInsert() {
		int row = super.doInsert();
		initUsr(row);
		// A null source profile gives the new user an empty profile with no layout rows copied.
		return copyLayout(row, null);
	}
	
	protected int doInsertCopy() {
		// Pending cell edits must be stopped before copying; -1 means nothing was copied.
		if(!stopEditing()) {
			return -1;
		}
		int srcRow = myCnfDataTable.getSelectedRow();
		if(srcRow==-1) {
			return -1;
		}
		if(myCopyParams==null) {
			myCopyParams = new CopyParams(this, myViewDesc, myViewModel);
		}
		int dstRow = myCopyParams.insertCopy(srcRow);
		if(dstRow==-1) {
			return -1;
		}
		
		// The copied row still carries the source user's profile number, which becomes the layout
		// source before copyLayout overwrites it with the new number.
		int profileNrIndex = myViewModel.findColumn("PROFILE_NR");
		Long profileNr = (Long)myViewModel.getValueAt(dstRow, profileNrIndex);
		
		dstRow = copyLayout(dstRow, profileNr);
		if(dstRow==-1) {
			return -1;
		}
		
		myCnfDataTable.setRowSelectionInterval(dstRow, dstRow);
		myScrollPane.getViewport().scrollRectToVisible(myCnfDataTable.getCellRect(dstRow, 0, true));
		
		return dstRow;
	}
	
	protected int copyLayout(int row, Long srcProfileNr) {
		// A missing profile is treated as 0, which insertProfile takes to mean there is no layout
		// to copy.
		if(srcProfileNr==null) srcProfileNr = 0L;
		Long dstProfileNr = getNewProfileNr();
		
		try {
			// getNewProfileNr returns -1 when the lookup failed; throwing sends that case to the
			// same cleanup as other errors.
			if(dstProfileNr.longValue()<0) {
				throw new Exception("no profile number available");
			}
			insertProfile(row, srcProfileNr, dstProfileNr);
			int profileNrIndex = myViewModel.findColumn("PROFILE_NR");
			myViewModel.setValueAt(dstProfileNr, row, profileNrIndex);
			return row;
		} catch (Exception exc) {
			Global.err("can't copy layout", exc);
		}
		
		// Reached only on failure: the row is removed so no user is left without a profile.
		myViewModel.deleteRow(row);
		
		return -1;		
	}
	
	protected void initUsr(int row) {
		int appIdIndex = myViewModel.findColumn("APP_ID");
		myViewModel.setValueAt(Integer.valueOf(
			ViewContexts.getAppIdFor(getViewContext())), row, appIdIndex);
		myViewModel.setValueAt(Integer.valueOf(LAYOUT_TYPE), row, myViewModel.findColumn("TYPE"));
	}
	
	protected void deleteLayout(Integer usrId) {
	}
	
	
//	-- Utility methods:
	
	private Long getNewProfileNr() {
		
		//- get model:
		ViewModelGenerator vmg = ViewModelGenerator.generator(getViewContext());
		vmg.viewName("XLayoutProfile");
		try {
			IViewModel m = vmg.generateViewModel();
		
			int profileNrIndex = m.findColumn("PROFILE_NR");
			
			//- check profile nrs:
			int rows = m.getRowCount();
			// Slot i records whether profile number i exists, and only numbers below the row count
			// are tracked.
			boolean[] nr = new boolean[rows];
			for(int i=0; i<nr.length; i++) {
				nr[i] = false;
			}
			int count = 0;
			for(int i=0; i<rows; i++) {
				Integer pnr = (Integer)m.getValueAt(i, profileNrIndex);
				int n = pnr.intValue();
				if(n<nr.length) {
					nr[n] = true;
					count++;
				}
			}
			// Returns the lowest free tracked number. For example, profiles 0, 1 and 3 give 3
			// rows, mark slots 0 and 1 with count 2, and return 2.
			if(count<nr.length) {
				for(int i=0; i<nr.length; i++) {
					if(!nr[i]) {
						// - slot free:
						return Long.valueOf(i);
					}
				}
				return Long.valueOf(nr.length);
			}
			// When count equals the number of slots, no slot is free, so with profiles 0, 1 and 2
			// the result is 3.
			return Long.valueOf(count);
		} catch (Exception exc) {
			Global.err("can't get layout profiles", exc);
		}
		// -1 signals failure to callers; copyLayout then removes the new user row.
		return Long.valueOf(-1);
	}
	
	
//---- Layout stuff:

	protected void insertProfile(int srcRow, Long srcProfileNr, Long dstProfileNr) throws Exception {
		ViewModelGenerator vmg = ViewModelGenerator.generator(getViewContext());
		vmg.viewName("XCNF_PROFILE");
		// Loads no data, because the model is used only to insert and save one new profile row.
		vmg.noData();
		IViewModel pModel = vmg.generateViewModel();
		int dstRow = pModel.insertRow();
		fillProfile(srcRow, pModel, dstRow, dstProfileNr);
		pModel.save(false);
		
		// Profile 0 is the no-layout case: only the profile row is created.
		if(srcProfileNr.longValue()==0) {
			return;
		}
		
		//- copy layout:
		IViewModel m = ViewModelGenerator.generator(getViewContext())
		.viewName("XCNF_VIEW_LAYOUT")
		.andWhere("PROFILE_NR = " + srcProfileNr)
		.generateViewModel();
		int profileNrIndex = m.findColumn("PROFILE_NR");
		int columns = m.getColumnCount();
		// The row count is taken before rows are appended, so the loop copies only the source rows
		// and never its own copies.
		int rows = m.getRowCount();
		for(int i=0; i<rows; i++) {
			int newRow = m.insertRow();
			for(int k=0; k<columns; k++) {
				m.setValueAt(m.getValueAt(i, k), newRow, k);
			}
			m.setValueAt(dstProfileNr, newRow, profileNrIndex);
		}
		m.save(false);
	}
	
	protected void fillProfile(int srcRow, IViewModel pModel, int dstRow, Long dstProfileNr) {
		int dstProfileNrIndex = pModel.findColumn("PROFILE_NR");
		int dstTypeIndex = pModel.findColumn("TYPE");
		pModel.setValueAt(dstProfileNr, dstRow, dstProfileNrIndex);
		pModel.setValueAt(Integer.valueOf(LAYOUT_TYPE), dstRow, dstTypeIndex);
	}
	
	@Override
	public void doCommit() {
		int rows = myViewModel.getRowCount();
		// New rows are named before the superclass commit, because isNew is checked here.
		for(int i=0; i<rows; i++) {
			if(myViewModel.isNew(i)) {
				setProfileName(i);
			}
		}
		super.doCommit();
	}
	
	protected void setProfileName(int row) {
		int srcProfileIndex = myViewModel.findColumn("PROFILE_NR");
		int srcUsrNameIndex = myViewModel.findColumn("USR_NAME");
	
		Object profileNr = myViewModel.getValueAt(row, srcProfileIndex);
		String usrName = (String)myViewModel.getValueAt(row, srcUsrNameIndex);
		
		// quotes in the user name are doubled for the SQL literal
		String cmd = "update XCNF_PROFILE set P_NAME='" + String.valueOf(usrName).replace("'", "''") + "-Layout'"
		+ " where PROFILE_NR=" + profileNr + " and TYPE = " + LAYOUT_TYPE;
		
		// Runs on its own connection; SQL errors are reported and not rethrown, so the commit
		// continues.
		try(Connection conn = getViewContext().getDbConnDesc().getConnection()) {
			try(Statement stmt = Statements.createUpdateStatement(conn)) {
				stmt.executeUpdate(cmd);
			}
		} catch (SQLException e) {
			Global.err("can't set profile name", e);
		}		
	}
	
	
//	-- Deletion

	@Override
	protected int doDelete(boolean usrWarning) {
		// Comparing the row count before and after tells whether anything was deleted; profiles
		// are purged only then.
		int rows = myViewModel.getRowCount();
		int result = super.doDelete(usrWarning);
		// the deletion is stored first, so the profiles of the deleted users are orphans
		doCommit();
		
		if(rows>myViewModel.getRowCount()) {
			deleteProfiles();
		}
		
		doCommit();
		
		return result;
	}
	
	protected void deleteProfiles() {
		// Removes LAYOUT_TYPE profiles, except number 0, that no LAYOUT_TYPE user references any
		// more.
		String cmd1 = "delete from XCNF_PROFILE where PROFILE_NR not in "
		+ "(select PROFILE_NR from XCNF_APP_USR where TYPE="
		+ LAYOUT_TYPE
		+ ") "
		+ " and TYPE = " + LAYOUT_TYPE + " and PROFILE_NR != 0";
		// Removes layout rows whose profile no longer exists among LAYOUT_TYPE profiles, so cmd1
		// must run before it.
		String cmd2 = "delete from XCNF_VIEW_LAYOUT where PROFILE_NR not in "
		+ "(select PROFILE_NR from XCNF_PROFILE "
		+ " where TYPE = " + LAYOUT_TYPE
		+ ")";
		
		try(Connection conn = getViewContext().getDbConnDesc().getConnection()) {
			try(Statement stmt = Statements.createUpdateStatement(conn)) {
				stmt.executeUpdate(cmd1);
				stmt.executeUpdate(cmd2);
			}
		} catch (SQLException e) {
			Global.err("can't delete profiles", e);
		}
	}
}
