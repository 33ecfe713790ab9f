/*
 * Lets the user mark which of the views selected in the panel's table are used somewhere, by
 * searching source files, link and keylist tables, BDO types, LOV editors and meta views. Seven
 * buttons are added in init, each registered with the panel's ActionHandler under SELECTION, and
 * each runs over the selected rows. Every action reads the view name from column 0 of the view
 * model and writes its result back into fixed columns of the same model. Menu, Code, Lov and Other
 * also put 1 into column 12 when they find something. The column model used by Lov is cached
 * between presses.
 */
package xcnf.xdev.view;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IEditor;
import xcnf.basicPackage.IEditorFactory;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ActionHandler;
import xcnf.cnfViewPackage.ViewModelGenerators;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.editorPackage.LovEditor;
import xcnf.swing.XJButton;

public final class CmdPanelInfo extends AbstractCmdPanel {
	private static final long serialVersionUID = -649356151513787057L;
	
	/**
	 * Used only by isBdo, to log a database failure that is then treated as "not a BDO".
	 */
	private final transient Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Built on the first Lov press from XCNF_COLUMN_INFO and reused afterwards; doLov(int,
	 * String[]) reads it by the same row index as the lvn array, so both must come from this same
	 * instance.
	 */
	private IViewModel myColumnModel;
	
	public CmdPanelInfo() {
	}

	@Override
	public void init() {
		// Menu
		JPanel buttonPanel=new JPanel();
		Action action=new AbstractAction("Menu") {
			private static final long serialVersionUID = 7075020161800315093L;

			public void actionPerformed(ActionEvent e) {
				doMenu();
			}};
		ActionHandler ah=myViewPanel.getActionHandler();
		ah.add(action,ActionHandler.SELECTION);
		JButton button=new XJButton(action);
		buttonPanel.add(button);
		// Code
		action=new AbstractAction("Code") {
			private static final long serialVersionUID = 5574199300680912881L;

			public void actionPerformed(ActionEvent e) {
				doCode();
			}};
		ah=myViewPanel.getActionHandler();
		ah.add(action,ActionHandler.SELECTION);
		button=new XJButton(action);
		buttonPanel.add(button);
	    // Keylist
		action=new AbstractAction("Keylist") {
			private static final long serialVersionUID = 4953094053377382841L;

			public void actionPerformed(ActionEvent e) {
				doKeylist();
			}};
		ah.add(action,ActionHandler.SELECTION);
		button=new XJButton(action);
		buttonPanel.add(button);
   		// BDO
		action=new AbstractAction("BDO") {
			private static final long serialVersionUID = 709378007182356107L;

			public void actionPerformed(ActionEvent e) {
				doBdo();
			}};
		ah.add(action,ActionHandler.SELECTION);
		button=new XJButton(action);
		buttonPanel.add(button);
		// Lov
		action=new AbstractAction("Lov") {
			private static final long serialVersionUID = 3922434120383893496L;

			public void actionPerformed(ActionEvent e) {
				doLov();
			}};
		ah=myViewPanel.getActionHandler();
		ah.add(action,ActionHandler.SELECTION);
		button=new XJButton(action);
		buttonPanel.add(button);
	    // Link
		action=new AbstractAction("Link") {
			private static final long serialVersionUID = 2082242978657477135L;

			public void actionPerformed(ActionEvent e) {
				doLink();
			}};
		ah.add(action,ActionHandler.SELECTION);
		button=new XJButton(action);
		buttonPanel.add(button);
	    // Other
		action=new AbstractAction("Other") {
			private static final long serialVersionUID = 5347595302673946477L;

			public void actionPerformed(ActionEvent e) {
				doOther();
			}};
		ah.add(action,ActionHandler.SELECTION);
		button=new XJButton(action);
		buttonPanel.add(button);
		setLayout(new BorderLayout());
		add(buttonPanel,BorderLayout.CENTER);
	}
	
	//+++ Menu
	private void doMenu() {
		JTable t=myViewPanel.getJTable();
		int[] selected=t.getSelectedRows();
		IViewModel m=myViewPanel.getViewModel();
		String[] vn=new String[selected.length];
		for(int i=0;i<vn.length;i++){
			vn[i]=(String)m.getValueAt(selected[i],0);
		}
		String[] res=new String[vn.length];
		// If getDir yields null, the action stops before any row is touched.
		SrcCodeAnalyzer sca=new SrcCodeAnalyzer(getViewContext(),null);
		try{
			File selectedDirectory=sca.getDir();
			if(selectedDirectory==null){
				return;
			}
			searchMenu(sca,selectedDirectory,vn,res);
			// Hits are merged into the existing text of column 10 line by line without duplicates,
			// e.g. stored "3: a\n5: b" plus found "5: b\n9: c" gives "3: a\n5: b\n9: c"; column 1
			// then shows whether any text is present.
			for(int i=0;i<selected.length;i++){
				if(res[i]!=null){
                    String menuInfo=(String)m.getValueAt(selected[i],10);
                    if(menuInfo!=null){
                    	ArrayList<String> src=getLines(res[i]);
                    	ArrayList<String> dst=getLines(menuInfo);
                    	dst=addLines(src,dst);
                    	menuInfo=null;
                    	for(int k=0,dstSize=dst.size();k<dstSize;k++){
                    		menuInfo=menuInfo!=null?menuInfo+"\n"+dst.get(k):dst.get(k);
                    	}
                    }else{
                    	menuInfo=res[i];
                    }
                    m.setValueAt(menuInfo,selected[i],10);
					m.setValueAt((menuInfo!=null?Boolean.TRUE:Boolean.FALSE),selected[i],1);
					if(menuInfo!=null){
						m.setValueAt(Integer.valueOf(1),selected[i],12);
					}
				}
			}
		}catch(Exception exc){
			Global.err("can't do menu",exc);
		}
	}
	
	/**
	 * Recurses into subdirectories and .java files only, but a plain file passed in directly is
	 * read whatever its extension. Each source line is assigned to the first view name it contains
	 * (the break), so a line naming two selected views is recorded only under the earlier one.
	 * Line numbers count from 1.
	 */
	private void searchMenu(SrcCodeAnalyzer sca,File f,String[] vn,String[] res) throws Exception {
		// A chosen directory is searched through the .java files below it, as the chooser shows.
		if(f.isDirectory()){
			for(File child:f.listFiles()){
				if(child.isDirectory()||child.getName().endsWith(".java")){
					searchMenu(sca,child,vn,res);
				}
			}
			return;
		}
		try (FileReader fr = new FileReader(f)) {
			String line=sca.nextLine(fr);
			// Every line is decoded before matching so that names with umlauts match source text
			// written with character references.
			line=resolveText(line);
			int lineNr=1;
			while(line != null) {
				for(int i=0; i < vn.length; i++) {
					if(line.indexOf(vn[i]) != -1) {
						String msg=lineNr+": "+line;
						res[i] = res[i] != null ? res[i] + "\n" + msg : msg;
						break;
					}
				}
				line=sca.nextLine(fr);
				line=resolveText(line);
				lineNr++;
			}
		}
	}
	
	/**
	 * Turns four decimal character references into their characters; null passes through so the
	 * caller's loop can stop on end of input.
	 */
	private static String resolveText(String src) {
		if(src==null){
			return null;
		}
		return src.replaceAll("&#228;","\u00e4")
		          .replaceAll("&#246;","\u00f6")
		          .replaceAll("&#252;","\u00fc")
		          .replaceAll("&#223;","\u00df");
	}
	
	private void doCode() {
		JTable t=myViewPanel.getJTable();
		int[] selected=t.getSelectedRows();
		IViewModel m=myViewPanel.getViewModel();
		String[] vn=new String[selected.length];
		for(int i=0;i<vn.length;i++){
			// Names are wrapped in double quotes so only string literals match: view ABC matches
			// "ABC" but not "ABCD" or an identifier ABC.
			vn[i]="\""+(String)m.getValueAt(selected[i],0)+"\"";
		}
		String[] res=new String[vn.length];
		SrcCodeAnalyzer sca=new SrcCodeAnalyzer(getViewContext(),null);
		try{
			File dir=sca.getDir();
			if(dir==null){
				return;
			}
			sca.searchViewNames(dir,vn,res);
			for(int i=0;i<selected.length;i++){
				if(res[i]!=null){
                    String codeInfo=(String)m.getValueAt(selected[i],8);
                    if(codeInfo!=null){
                    	ArrayList<String> src=getLines(res[i]);
                    	ArrayList<String> dst=getLines(codeInfo);
                    	dst=addLines(src,dst);
                    	codeInfo=null;
                    	for(int k=0,dstSize=dst.size();k<dstSize;k++){
                    		codeInfo=codeInfo!=null?codeInfo+"\n"+dst.get(k):dst.get(k);
                    	}
                    }else{
                    	codeInfo=res[i];
                    }
					// Same merge as in doMenu, but into column 8 with the flag in column 3.
					m.setValueAt(codeInfo,selected[i],8);
					m.setValueAt((codeInfo!=null?Boolean.TRUE:Boolean.FALSE),selected[i],3);
					if(codeInfo!=null){
						m.setValueAt(Integer.valueOf(1),selected[i],12);
					}
				}
			}
		}catch(Exception exc){
			Global.err("can't do code",exc);
		}
	}
	
	/**
	 * Splits on '\n' only. A trailing newline adds no empty last element and empty inner lines are
	 * kept: "a\n\nb\n" gives [a, "", b], "" gives [""], null gives an empty list.
	 */
	private ArrayList<String> getLines(String v) {
		ArrayList<String> res=new ArrayList<>();
		if(v==null){
			return res;
		}
		int l=v.length();
		int startPos=0;
		for(int nlPos=v.indexOf('\n',startPos);nlPos!=-1;nlPos=v.indexOf('\n',startPos)){
			res.add(v.substring(startPos,nlPos));
			startPos=nlPos+1;
			if(startPos>=l){
				return res;
			}
		}
		res.add(v.substring(startPos));
		return res;
	}
	
	/**
	 * Appends to dst, in src order, each src line not already in dst, and returns the same dst
	 * list. dstSize is read again for each src line, so a line repeated in src is added once only.
	 */
	private ArrayList<String> addLines(ArrayList<String> src,ArrayList<String> dst) {
		for(int i=0,srcSize=src.size();i<srcSize;i++){
			String srcValue=src.get(i);
			boolean found=false;
			for(int k=0,dstSize=dst.size();k<dstSize;k++){
				String dstValue=dst.get(k);
				if(srcValue.equals(dstValue)){
					found=true;
					break;
				}
			}
			if(!found){
				dst.add(srcValue);
			}
		}
		return dst;
	}
	
	private void doLov() {
		JTable t=myViewPanel.getJTable();
		int[] selected=t.getSelectedRows();
		IViewModel m=myViewPanel.getViewModel();
		// Error flags and notes of the selected rows are reset first, so reportLovErr below starts
		// their notes afresh.
		for(int element : selected) {
			m.setValueAt(Boolean.FALSE,element,15);
			m.setValueAt(null,element,16);
		}
		if(myColumnModel==null){
			myColumnModel=ViewModelGenerators.generateViewModel(getViewContext(),"XCNF_COLUMN_INFO",false);
		}
		// lvn[i] ends up holding the LOV view name used by column row i, or null when that
		// column's editor is not a LovEditor or could not be created.
		String[] lvn=new String[myColumnModel.getRowCount()]; // list of WITH-Lov view names
		for(int i=0;i<lvn.length;i++){
			String vn=(String)myColumnModel.getValueAt(i,0);
			String cn=(String)myColumnModel.getValueAt(i,1);
			String type=(String)myColumnModel.getValueAt(i,2);
			String params=(String)myColumnModel.getValueAt(i,3);
			try {
				// Column 2 holds the class name of an IEditorFactory and column 3 its parameters;
				// any failure while loading, building or initialising it is reported against that
				// column's view instead of stopping the loop.
				IEditorFactory factory=(IEditorFactory)Class.forName(type).newInstance();
				IEditor editor=factory.getEditor(getViewContext(),params);
				if(editor instanceof LovEditor) {
					LovEditor ed=(LovEditor)editor;
					ed.initParams();
					String name=ed.getLovViewName();
					lvn[i]=name;
				}
			}catch(Exception exc) {
				reportLovErr(vn,cn,exc.getMessage());
			}
		}
		for(int element : selected) {
			doLov(element,lvn);
		}
	}
	
	/**
	 * Collects a "VIEW.COLUMN" entry for every column whose LOV view is this row's view, e.g. two
	 * such columns give "A.X\nB.Y" in column 9 with column 4 TRUE. Columns 13 and 14 are cleared
	 * first; a null view name returns right after that, leaving columns 4 and 9 untouched.
	 */
	private void doLov(int row,String[] lvn) {
		IViewModel m=myViewPanel.getViewModel();
		m.setValueAt(Boolean.FALSE,row,13);
		m.setValueAt(null,row,14);
		String viewName=(String)m.getValueAt(row,0);
		if(viewName == null) {
			return;
		}
		String lovInfo=null;
		for(int i=0;i<lvn.length;i++){
			String vn=lvn[i];
			if(vn!=null && viewName.equals(vn)) {
				String ref=((String)myColumnModel.getValueAt(i,0))+"."+((String)myColumnModel.getValueAt(i,1));
				lovInfo=lovInfo!=null?lovInfo+"\n"+ref:ref;
			}
		}
		if(lovInfo!=null){
			m.setValueAt(Integer.valueOf(1),row,12);
		}
		m.setValueAt((lovInfo != null ? Boolean.TRUE : Boolean.FALSE),row,4);
		m.setValueAt(lovInfo,row,9);
	}
	
	// marks whether a view is reachable from a root view through xcnf_link
	private void doLink() {
		JTable t=myViewPanel.getJTable();
        int[] selected=t.getSelectedRows();
        for(int element : selected) {
			doLink(element);
        }
	}
	
	private void doLink(int row) {
		IViewModel m=myViewPanel.getViewModel();
        String viewName=(String)m.getValueAt(row,0);
        try {
        	// A database failure is reported and leaves column 2 as it was.
        	m.setValueAt(isLinked(viewName,null),row,2);
        }catch(Exception exc) {
			Global.err("can't do link",exc);
        
        }
	}
	
	/**
	 * ht holds every view already visited in this search, so a cycle such as A to B to A ends with
	 * false instead of recursing forever. All direct masters are checked as roots before any of
	 * them is followed, so if D has masters M1 and M2 and M2 is a root, the result is true without
	 * searching above M1.
	 */
	private boolean isLinked(String viewName,Hashtable<String, Boolean> ht) throws Exception{
		if(ht==null){
			ht=new Hashtable<>();
		}
		if(ht.get(viewName)!=null){
			return false;
		}else{
			ht.put(viewName,Boolean.TRUE);
		}
		String sql="select distinct master_view from xcnf_link where detail_view=?";
		List<String> distinctMasterViewNames = SqlExecutor.selectList(getViewContext(), sql, String.class, new Object[]{viewName});
		// A null result is handled as "no masters".
		if(distinctMasterViewNames==null) {
			return false;
		}
		for(String masterViewName : distinctMasterViewNames) {
			if(isRootLink(masterViewName)) {
				return true;
			}
		}
		for(String masterViewName : distinctMasterViewNames) {
			if(isLinked(masterViewName,ht)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A view counts as a root when the five usage flags summed over its xcnf_view rows are above
	 * zero, e.g. menu_view 1 and the rest null gives 1, true; the outer nvl gives 0 when no row
	 * exists.
	 */
	private boolean isRootLink(String viewName) throws SQLException {
		try {
			String sql="select nvl(sum(nvl(menu_view,0)+nvl(keylist_view,0)+nvl(code_view,0)+nvl(bdo_view,0)+nvl(lov_view,0)),0) from xcnf_view where view_name=?";
			Integer res = SqlExecutor.selectSingleValue(getViewContext().getDataSource(), sql, Integer.class, new Object[]{viewName});
			return res.intValue()>0;
		}catch(SQLException exc) {
			throw new SQLException("problem in isRootLink",exc);
		}
	}
	
	private void doKeylist() {
		JTable t=myViewPanel.getJTable();
		int[] selected=t.getSelectedRows();
		for(int element : selected) {
			doKeylist(element);
		}
	}
	
	private void doKeylist(int row) {
		IViewModel viewModel=myViewPanel.getViewModel();
		String viewName=(String)viewModel.getValueAt(row,0);
		try{
			// The primitive result is boxed into column 5.
			Boolean keylistView=isKeylist(viewName);
			viewModel.setValueAt(keylistView,row,5);
		}catch(SQLException exc) {
			Global.err("can't do keylist",exc);
		}
	}
	
	private boolean isKeylist(String viewName) throws SQLException{
		// The nvl lets rows with no view name take part in the comparison as a placeholder value
		// instead of null; any returned row means the view has a keylist.
		String sql="select sl_name from xcnf_keylist where nvl(view_name,'###')=?";
		return SqlExecutor.selectOptionalValue(getViewContext().getDataSource(), sql, Object.class, viewName) != null;
	}
	
	private void doBdo() {
	JTable t=myViewPanel.getJTable();
	int[] selected=t.getSelectedRows();
	for(int element : selected) {
		doBdo(element);
	}
	}
	
	private void doBdo(int row) {
		IViewModel m=myViewPanel.getViewModel();
		String viewName=(String)m.getValueAt(row,0);
		try {
			if(isBdo(viewName)) {
				m.setValueAt(Boolean.TRUE,row,6);
			}else {
				m.setValueAt(Boolean.FALSE,row,6);
			}
		}catch(Exception exc) {
			Global.err("can't do bdo",exc);
		}
	}
	
	/**
	 * Only rows with gueltig=1 count. A database error is logged and yields false, so column 6
	 * then shows FALSE instead of keeping its old value.
	 */
	private boolean isBdo(String viewName) {
		try{
			String sql="select bdo_typ_nr from gew_sl_bdo_typ where nvl(tabelle,'---')=? and gueltig=1";
			return SqlExecutor.selectOptionalValue(getViewContext(), sql, Object.class, viewName) != null;
		}catch(SQLException exc){
			logger.warn("ignored Exception",exc);
			return false;
		}
	}
	
	@SuppressWarnings("java:S3776") // cognitive complexity
	private void doOther() {
		JTable t=myViewPanel.getJTable();
		int[] selected=t.getSelectedRows();
		IViewModel m=myViewPanel.getViewModel();
		String[] vn=new String[selected.length];
		for(int i=0;i<vn.length;i++){
			vn[i]=(String)m.getValueAt(selected[i],0);
			m.setValueAt(Boolean.FALSE,selected[i],7);
			m.setValueAt(null,selected[i],11);
		}
		IViewModel xvc=ViewModelGenerators.generateViewModel(getViewContext(),"XCNF_VIEW_COLUMN",false);
		int metaViewNameIndex=xvc.findColumn("VIEW_NAME");
		int metaColumnNameIndex=xvc.findColumn("COLUMN_NAME");
		int metaWhereTermIndex=xvc.findColumn("WHERE_TERM");
		IViewModel rv=ViewModelGenerators.generateViewModel(getViewContext(),"XCNF_RELEVANT_VIEW",false);
		int xvcRows=xvc.getRowCount();
		int rvRows=rv.getRowCount();
		for(int k=0;k<xvcRows;k++){
			String metaViewName=(String)xvc.getValueAt(k,metaViewNameIndex);
			String metaColumnName=(String)xvc.getValueAt(k,metaColumnNameIndex);
			String metaWhereTerm=(String)xvc.getValueAt(k,metaWhereTermIndex);
			IViewModel metaView=ViewModelGenerators.generateViewModel(getViewContext(),metaViewName,true);
			int columnIndex=metaView.findColumn(metaColumnName);
			for(int i=0;i<rvRows;i++){
				String relevantView=(String)rv.getValueAt(i,0);
				try {
					// The where term must end so that a quoted name completes it, e.g.
					// "VIEW_NAME=" plus 'X' gives VIEW_NAME='X'. A failed refresh is reported and
					// only that relevant view is skipped.
					metaView.refresh(metaWhereTerm+"'"+relevantView+"'");
					int rows=metaView.getRowCount();
					for(int r=0;r<rows;r++){
						String content=(String)metaView.getValueAt(r,columnIndex);
						for(int v=0;v<vn.length;v++){
							if(vn[v]!=null&&content!=null&&content.indexOf(vn[v])!=-1){
								m.setValueAt(Boolean.TRUE,selected[v],7);
								m.setValueAt(Integer.valueOf(1),selected[v],12);
								StringBuilder msg=new StringBuilder();
								String str=(String)m.getValueAt(selected[v],11);
								if(str!=null){
									msg.append(str).append("\n\n");
								}
								msg.append("meta view: ").append(metaViewName).append('\n')
								   .append("meta column: ").append(metaColumnName).append('\n')
								   .append("relevant view: ").append(relevantView);
								m.setValueAt(msg.toString(),selected[v],11);
							}
						}
					}
				}catch(Exception exc) {
					Global.err("can't refresh",exc);
				}
			}
		}
	}
	
	/**
	 * Writes to every row of the base model with this view name, selected or not, setting column
	 * 15 and appending the message to the note in column 16, one message per line.
	 */
	private void reportLovErr(String viewName,String columnName,String err) {
		IViewModel viewModel=myViewPanel.getViewModel().getBaseModel();
		int rows=viewModel.getRowCount();
		for(int i=0;i<rows;i++){
			String infoViewName=(String)viewModel.getValueAt(i,0);
			if(infoViewName.equals(viewName)){
				viewModel.setValueAt(Boolean.TRUE,i,15);
				String recentNote=(String)viewModel.getValueAt(i,16);
				String newNote=recentNote==null?err:(recentNote+"\n"+err);
				viewModel.setValueAt(newNote,i,16);
			}
		}
	}
}
