/*
 * Produces the Ix class: one "public static int View_Column = -1;" field for each distinct
 * variable name found in the input index files and, in extend-only mode, in the existing Ix
 * output. generate() collects the names into a set. printOutput() then orders them by view through
 * an empty XCNF_IX model, writes a blank line between views, and replaces the target file only
 * when the new text differs. Calls must run setters, then generate(), then printOutput().
 */
package xcnf.xdev.view;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewModelDbi;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.utilsPackage.Utilities;

public final class IxGenerate
{
    /**
     * Null until the first input is added; generate() then does nothing.
     */
    private ArrayList<String>   myInputs;
    private String      myOutputPath;
    /**
     * Default package; setOutputPath reads it, so setPackage has to come first.
     */
    private String              myPackage = "gew";
    private final String              myClassName = "Ix";
    private Writer              myWriter;
    private boolean             extendOnly;
    /**
     * Distinct names collected by generate(); myCount tracks its size and sizes the model in
     * writeVars.
     */
    private Set<String>         myHt;
    private int                 myCount;
    private IViewModel          myModel;
    private int                 myViewNameIndex;
    private int                 myColumnNameIndex;
    private final ViewContext   context;
        
    public IxGenerate(final ViewContext ctx)
    {
        super();
        this.context = ctx;
    }
    
    public void addInputFilePath(String filePath)
    {
        if (myInputs == null)
        {
            myInputs = new ArrayList<>();
        }
        myInputs.add(filePath);
    }
    
    public void setPackage(String pkg)
    {
        myPackage = pkg;
    }

    public void setOutputPath(String path)
    {
        // Example: path "/src" with package gew gives "/src/gew/Ix.java".
        myOutputPath = path + "/" + myPackage + "/" + "Ix.java";
    }
    
    public void setOutputFilePath(String filePath)
    {
        myOutputPath = filePath;
    }
    
    /**
     * Keeps names already in the output, so fields that no input lists any more are retained.
     */
    public void setExtendOnly()
    {
        extendOnly = true;
    }

    /**
     * The set and the count are reset on each call; extend mode seeds them from the current output
     * before the inputs are read.
     */
    public void generate()
        throws Exception
    {
        if (myInputs == null)
        {
            return;
        }
        myHt = new HashSet<>();
        myCount = 0;
        if (extendOnly)
        {
            readExisting();
        }
        int size = myInputs.size();
        for(int i=0; i<size; ++i)
        {
            String filePath = myInputs.get(i);
            processInput(filePath);
        }
    }

    /**
     * Uses IxParser because the Ix file has its own header and field format; a missing file adds
     * nothing.
     */
    private void readExisting()
        throws Exception
    {
        File check = new File(myOutputPath);
        if (!(check.exists()))
        {
            return;
        }
        IxParser ix = new IxParser();
        ix.parse(myOutputPath, '&');
        ix.parseHeader();
        while(ix.hasMoreLines())
        {
            ix.parseLine();
            String varName = ix.getVarName();
            if (!myHt.contains(varName))
            {
                myHt.add(varName);
                ++myCount;
            }
        }
    }
    
    private void processInput(String filePath)
            throws Exception
    {
        File check = new File(filePath);
        // Missing inputs are skipped without error.
        if (!(check.exists()))
        {
            return;
        }
        IndexParser ixp = new IndexParser();
        ixp.parse(filePath, '&');
        ixp.parseHeader();
        while(ixp.hasMoreLines())
        {
            ixp.parseLine();
            String varName = ixp.getVarName();
            if (!myHt.contains(varName))
            {
                myHt.add(varName);
                ++myCount;
            }
        }
    }
    
    /**
     * Writes to a temporary file first and copies it over the target only when the target is
     * missing or its content differs, so an unchanged result leaves the target untouched.
     */
    public void printOutput()
        throws Exception
    {
        File tmpFile = File.createTempFile("XCNF-Ix", "tmp");
        myWriter = new FileWriter(tmpFile);
        writeHeader();
        writeVars();
        writeTail();
        myWriter.flush();
        myWriter.close();
        File target = new File(myOutputPath);
        if (!(target.exists()))
        {
            Utilities.copyFile(tmpFile, target);
        }
        else
        {
            if (Utilities.isDiff(target, tmpFile))
            {
                Utilities.copyFile(tmpFile, target);
            }
        }
        tmpFile.delete();
    }
    
    /**
     * Each collected name becomes one model row, split into view and column by
     * IxParser.setVarName; the set itself has no order.
     */
    private void writeVars()
        throws Exception
    {
        String viewName, columnName;
        makeViewModel();
        ((IViewModelDbi) myModel).init(myCount);
        int row = 0;
        IxParser ix = new IxParser();
        Iterator<String> iter = myHt.iterator();
        while (iter.hasNext())
        {
            String varName = iter.next();
            ix.setVarName(varName);
            viewName = ix.getViewName();
            columnName = ix.getColumnName();
            myModel.setValueAt(viewName, row, myViewNameIndex);
            myModel.setValueAt(columnName, row, myColumnNameIndex);
            ++row;
        }
        // The view sort runs last, so rows are grouped by view name, which the separator logic
        // below depends on.
        myModel.sort(myColumnNameIndex, true);
        myModel.sort(myViewNameIndex, true);

        int rows = myModel.getRowCount();
        String lastView = null;
        for(int i=0; i<rows; ++i)
        {
            String view = (String)myModel.getValueAt(i, myViewNameIndex);
            // A blank line is written whenever the view changes, never before the first row.
            if (i == 0)
            {
                lastView = view;
            }
            else if (!lastView.equals(view))
            {
                myWriter.write("\n");
                lastView = view;
            }
            printColumn(i, view);
        }
    }
    
    /**
     * Empty XCNF_IX model (noData) that writeVars fills row by row.
     */
    private void makeViewModel()
        throws Exception
    {
        ViewModelGenerator vmg = ViewModelGenerator.generator(context);
        vmg.viewName("XCNF_IX");
        vmg.noData();
        myModel = vmg.generateViewModel();
        myViewNameIndex = myModel.findColumn("VIEW_NAME");
        myColumnNameIndex = myModel.findColumn("COLUMN_NAME");
    }

    private void printColumn(int row, String viewName)
            throws Exception
    {
        String columnName = (String)myModel.getValueAt(row, myColumnNameIndex);
        // Example: view Orders and column Id give "  public static int Orders_Id = -1;".
        myWriter.write("\n  public static int " + viewName + "_" + columnName + " = -1;");
    }
    
    private void writeHeader()
        throws Exception
    {
        myWriter.write("/*\n");
        myWriter.write(" * This file was generated by the Northwind-Labs XCNF Index Generator.\n");
        myWriter.write(" * Any modifications to this file will be lost upon regeneration from\n");
        myWriter.write(" * the source schema.\n");
        myWriter.write(" */\n\n");
        myWriter.write("package " + myPackage + ";\n\n\n");
        myWriter.write("/**\n");
        myWriter.write(" * @author generated\n");
        myWriter.write(" */\n");
        myWriter.write("public final class " + myClassName);
        myWriter.write("\n{");
    }
    
    private void writeTail()
        throws Exception
    {
        myWriter.write("\n}");
    }
}
