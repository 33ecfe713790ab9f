/*
 * Writes Java source for a class whose static init() assigns result-set positions to Ix fields,
 * one "Ix.View_Column = n;" per column flagged INDEX_GENERATE, for each view row with
 * GENERATE_CONSTANTS set and no SRC_PACKAGE. create() builds the file from the view model and the
 * XCNF_COLUMN model alone. generate() merges with an existing file read through IndexParser: views
 * found only in the file are copied in name order, and a view in both is replaced by the model's
 * columns. The setters and setModel must run first, and the extraNewLine and lineHandled flags
 * carry merge state across the print methods.
 */
package xcnf.xdev.view;

import java.io.Writer;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.utilsPackage.Utilities;

public final class IndexGenerate
{
    private final ViewContext context;
    private String            myInputPath;
    private String            myPackage;
    private String            myClassName;
    private String			  myIxPackage;
    /**
     * Class prefix of every assignment written by printCol and of the import in writeHeader.
     */
    private final String              myIxClass = "Ix";
    private Writer            myWriter;
    private IViewModel        myViewModel;
    private IViewModel        myColumnModel;
    /**
     * Column positions resolved once in setModel and makeColumnModel, then reused for every row
     * lookup.
     */
    private int               myViewNameIndex;
    private int               myGenerateConstantsIndex;
    private int               mySrcPackageIndex;
    private int               myColumnNameIndex;
    private int               myIndexGenerateIndex;
    private int               myRsIndexIndex;
    /**
     * Set once a view has started, so later views are preceded by a blank line; reset when a view
     * printed no column.
     */
    private boolean           extraNewLine  = false;
    /**
     * False only while the parser holds a parsed line that has been neither written nor skipped;
     * true also when the file had no lines.
     */
    private boolean           lineHandled   = true;
    
    public IndexGenerate(ViewContext ctx)
    {
        super();
        this.context = ctx;
    }

    public void setInputFilePath(String filePath)
    {
        myInputPath = filePath;
    }
    
    public void setIxPackage(String pkg)
    {
    	myIxPackage = pkg;
    }
    
    public void setPackage(String pkg)
    {
        myPackage = pkg;
    }
    
    public void setClassName(String className)
    {
        myClassName = className;
    }
    
    public void setWriter(Writer writer)
    {
        myWriter = writer;
    }

    
    /**
     * The model must provide VIEW_NAME, GENERATE_CONSTANTS and SRC_PACKAGE columns; the column
     * model is rebuilt on every call.
     */
    public void setModel(IViewModel model)
    {
        myViewNameIndex = model.findColumn("VIEW_NAME");
        myGenerateConstantsIndex = model.findColumn("GENERATE_CONSTANTS");
        mySrcPackageIndex = model.findColumn("SRC_PACKAGE");
        myViewModel = model;
        makeColumnModel();
    }
    
    /**
     * Builds an empty XCNF_COLUMN model (noData); printView(int) later refreshes it with one
     * view's rows at a time.
     */
    public void makeColumnModel()
    {
        String viewName = "XCNF_COLUMN";
        ViewModelGenerator vmg = ViewModelGenerator.generator(context);
        vmg.viewName(viewName);
        vmg.noData();
        try
        {
            myColumnModel = vmg.generateViewModel();
        }
        catch (Exception exc)
        {
            Global.err("can't make " + viewName, exc);
        }
        myColumnNameIndex = myColumnModel.findColumn("COLUMN_NAME");
        myIndexGenerateIndex = myColumnModel.findColumn("INDEX_GENERATE");
        myRsIndexIndex = myColumnModel.findColumn("RS_INDEX");
    }
    
    /**
     * Writes a complete file without reading an input; a null selection means every row, otherwise
     * the indices address rows after the view-name sort below.
     */
    public void create(int[] selected)
        throws Exception
    {
        // Sorting first makes the output list views in ascending name order.
        myViewModel.sort(myViewNameIndex, true);
        writeHeader();
        if (selected == null)
        {
            int rows = myViewModel.getRowCount();
            for(int i=0; i<rows; ++i)
            {
                create(i);
            }
        }
        else
        {
            for(int element:selected)
            {
                create(element);
            }
        }
        writeTail();
        myWriter.flush();
    }
    
    /**
     * Only rows flagged GENERATE_CONSTANTS and without a source package produce output; others are
     * skipped silently.
     */
    private void create(int row)
        throws Exception
    {
        Boolean b = (Boolean)myViewModel.getValueAt(row,  myGenerateConstantsIndex);
        String  srcPackage = (String)myViewModel.getValueAt(row,  mySrcPackageIndex);
        if (b && srcPackage == null)
        {
            printView(row);
        }
    }
    
    /**
     * The first body line is read ahead, so the parser holds a current view for processView to
     * compare against.
     */
    public void generate(int[] selected)
            throws Exception
    {
        myViewModel.sort(myViewNameIndex, true);
        IndexParser ixp = new IndexParser();
        ixp.parse(myInputPath, '&');
        ixp.parseHeader();
        writeHeader();
        // Reset so that a file with no assignments leaves nothing pending for writeRemainingViews.
        lineHandled = true;
        if (ixp.hasMoreLines())
        {
            ixp.parseLine();
            lineHandled = false;
        }
        if (selected == null)
        {
            int rows = myViewModel.getRowCount();
            for(int i=0; i<rows; ++i)
            {
                generate(ixp, i);
            }
        }
        else
        {
            for(int element:selected)
            {
                generate(ixp, element);
            }
        }
        // Copies the file views that sort after the last processed model view.
        writeRemainingViews(ixp);
        writeTail();
        myWriter.flush();
    } 
    /**
     * Applies the same row filter as create(int), but routes accepted rows through the merge.
     */
    public void generate(IndexParser ixp, int row )
        throws Exception
    {
        Boolean b = (Boolean)myViewModel.getValueAt(row,  myGenerateConstantsIndex);
        String  srcPackage = (String)myViewModel.getValueAt(row,  mySrcPackageIndex);
        if (b && srcPackage == null)
        {
            processView(ixp,row);
        }
    }
    
    /**
     * Example: file views Alpha and Gamma with model row Beta: Alpha is copied, Beta is printed
     * from the model and Gamma stays pending. For model row Gamma instead, Gamma's file lines are
     * skipped and the model version is printed.
     */
    public void processView(IndexParser ixp, int row)
           throws Exception
    {
        String viewName = (String)myViewModel.getValueAt(row, myViewNameIndex);
        // Converted to the Java form because the file stores view names as they appear in the
        // generated field names.
        viewName = Utilities.columnToJava(viewName, true);
        // Copies every parsed view ordered before this one, the last line of the file too; relies
        // on the file being sorted by view name the same way as the model.
        while(!lineHandled && ixp.getViewName().compareTo(viewName) < 0)
        {
            printView(ixp);
        }
        // A view present in both sources is taken from the model, so its file lines are discarded.
        if (ixp.getViewName().compareTo(viewName) == 0)
        {
            skipView(ixp);
        }
        printView(row);
    }

    
    /**
     * Advances past the consecutive lines of the current view; if the file ends inside that view,
     * no pending line remains, so lineHandled becomes true.
     */
    public void skipView(IndexParser ixp)
        throws Exception
    {
        String current = ixp.getViewName();
        while(current.equals(ixp.getViewName()) && ixp.hasMoreLines())
        {
            ixp.parseLine();
        }
        if (current.equals(ixp.getViewName()))
        {
            lineHandled = true;
        }
    }
    /**
     * Writes the consecutive lines of the current view. Afterwards the next view's first line is
     * parsed and pending, or lineHandled is true at the end of the file.
     */
    public void printView(IndexParser ixp)
        throws Exception
    {
        // Separator before every view but the first, shared with printView(int).
        if (extraNewLine)
        {
            myWriter.write("\n");
        }
        else
        {
            extraNewLine = true;
        }

        String current = ixp.getViewName();
        while(current.equals(ixp.getViewName()))
        {
            printColumn(ixp);
            if (!ixp.hasMoreLines())
            {
                lineHandled = true;
                break;
            }
            ixp.parseLine();
            
        }
    }
    
    /**
     * Prints the model's version of a view: its XCNF_COLUMN rows in RS_INDEX order, limited to
     * those flagged INDEX_GENERATE.
     */
    public void printView(int row)
        throws Exception
    {
        if (extraNewLine)
        {
            myWriter.write("\n");
        }
        else
        {
            extraNewLine = true;
        }
        int count = 0;
        String viewName = (String)myViewModel.getValueAt(row, myViewNameIndex);
        try
        {
            // Quotes are doubled, so a name a'b becomes the literal 'a''b' in the filter.
            myColumnModel.refresh("VIEW_NAME = '" + String.valueOf(viewName).replace("'", "''") + "'");
            myColumnModel.sort(myRsIndexIndex,  true);
        }
        catch(Exception exc)
        {
            // On failure the column model keeps its previous rows, so nothing is printed for
            // this view.
            Global.err("can't refresh column model");
            return;
        }
        // The raw name is used for the query above, the Java form for output.
        viewName = Utilities.columnToJava(viewName, true);
        int rows = myColumnModel.getRowCount();
        for(int i=0; i<rows; ++i)
        {
            String columnName = (String)myColumnModel.getValueAt(i,  myColumnNameIndex);
            Integer rsIndex = (Integer)myColumnModel.getValueAt(i,  myRsIndexIndex);
            Boolean b = (Boolean)myColumnModel.getValueAt(i,  myIndexGenerateIndex);
            if (b)
            {
                this.printCol(viewName, columnName, rsIndex.toString());
                ++count;
            }
        }
        // A view with no flagged column wrote only the separator; resetting keeps the next view
        // from adding a second one.
        if (count == 0)
        {
            extraNewLine = false;
        }
    }
    
    public void printColumn(IndexParser ixp)
        throws Exception
    {
        
        printCol(ixp.getViewName(), ixp.getColumnName(), ixp.getIndex());
    }
    
    /**
     * Example: view Orders, column Id and index 3 give the line "    Ix.Orders_Id = 3;".
     */
    public void printCol(String viewName, String columnName, String index)
            throws Exception
    {
            myWriter.write("\n    " + myIxClass + "." + viewName + "_" + columnName + " = " + index + ";");
    }
    
    /**
     * Opens the class and its init() method; writeTail closes both, so the two calls must bracket
     * all printed views.
     */
    public void writeHeader()
        throws Exception
    {
        Writer fw = myWriter;

        fw.write("/*\n");
        fw.write(" * This file was generated by the Northwind-Labs XCNF Index Generator.\n");
        fw.write(" * Any modifications to this file will be lost upon regeneration from\n");
        fw.write(" * the source schema.\n");
        fw.write(" */\n\n");
        fw.write("package " + myPackage + ";\n\n\n");
        // IndexParser.parseHeader treats the Ix import as optional only for package gew.
        if (!myClassName.equals("IxFisgew"))
        {
            fw.write ("import " + myIxPackage + "." + myIxClass + ";\n");
        }
        fw.write("import xcnf.basicPackage.IIndexInitializer;\n\n\n");
        fw.write("/**\n");
        fw.write(" * @author generated\n");
        fw.write(" */\n");
        fw.write("public final class " + myClassName + " implements IIndexInitializer");
        myWriter.write("\n{");
        myWriter.write("\n  public static void init()");
        myWriter.write("\n  {");
    }
    
    /**
     * The loop prints the remaining whole views; the check afterwards covers a single pending line
     * that was parsed when no more lines followed.
     */
    public void writeRemainingViews(IndexParser ixp	)
        throws Exception
    {
        while(ixp.hasMoreLines())
        {
            printView(ixp);
        }
        if (!lineHandled)
        {
            printView(ixp);
        }
    }
    
    /**
     * Closes init() and adds initIndizes(), which only calls init(), then closes the class.
     */
    public void writeTail()
        throws Exception
    {
        myWriter.write("\n  }\n");
        myWriter.write("\n  @Override");
        myWriter.write("\n  public void initIndizes()");
        myWriter.write("\n  {");
        myWriter.write("\n    init();");
        myWriter.write("\n  }");
        myWriter.write("\n}");
    }
    
}
