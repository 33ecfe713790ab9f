/*
 * Turns rows of a key-list definition table into generated Java source files. init builds the
 * Open, Generate and Generate all buttons, registers the panel as the table's selection listener
 * and caches column positions once. generate reads one row, switches Global.isOnline off and calls
 * printKeyList. printKeyList resolves the output path, loads the named view into a fresh model,
 * then writes the header, constructor, data array, column descriptor array and closing brace in
 * that order. isInteger is set by printAttributes and read by printColumnDescs, so those two calls
 * must keep their order.
 */
package xcnf.xdev.keylist;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewFrameGenerator;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.keyListPackage.KeyListManager;
import xcnf.mainPackage.VariableManager;
import xcnf.swing.XJButton;
import xcnf.utilsPackage.Utilities;

/**
 * Dereferences myViewPanel from AbstractCmdPanel in init and in every action, so that panel's
 * table and model must exist before init runs.
 */
public class CmdPanelKeyList extends AbstractCmdPanel implements ListSelectionListener
{
  private static final long serialVersionUID = 1L;

  /** Button to open a VIEW */
  private JButton openButton;

  /**
   * Column positions in the definition model, filled once by initIndizes and used for every row
   * read by valueChanged, generate and generateAllClasses.
   */
  private int slNameIndex;
  private int viewNameIndex;
  private int keyColumnIndex;
  private int valueColumnIndex;
  private int validColumnIndex;
  private int generateIndex;
  private int classPathIndex;
  private int srcPackageIndex;
  /**
   * Chosen by printAttributes from the first key value and read by printColumnDescs to pick
   * ColumnDescInteger or ColumnDescLong, so the data and the descriptor of the key agree within
   * one file.
   */
  private boolean isInteger;


  /** true, if indexes have been initialized */
  private boolean initialized = false;


  /**
   * Creates openButton here so valueChanged can toggle it, and reads the model's column positions
   * at the end, after the listener is registered.
   */
  public void init()
  {
    setLayout(new BorderLayout());
    JPanel buttonPanel = new JPanel();
    openButton = new XJButton();
    openButton.setText("Open");
    openButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        openView(e);
      }
    });

    JButton generateButton = new XJButton();
    generateButton.setText("Generate");
    generateButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        generateClass(e);
      }
    });

    JButton genallButton = new XJButton();
    genallButton.setText("Generate all");
    genallButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        generateAllClasses(e);
      }
    });

    buttonPanel.add(generateButton);
    buttonPanel.add(genallButton);
    // Generate and Generate all sit on the east edge, Open alone on the west edge.
    add(buttonPanel, BorderLayout.EAST);

    JPanel leftPanel = new JPanel();
    leftPanel.add(openButton);
    add(leftPanel, BorderLayout.WEST);

    // Register listener
    myViewPanel.getJTable().getSelectionModel().addListSelectionListener(this);

    // init indizes
    initIndizes(myViewPanel.getViewModel());
  }

  /**
   * Listener to the JTable
   * enables or disables the open-button
   * if the cell in column VIEW_NAME is not null, and only one row is selected
   */
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    JTable t = myViewPanel.getJTable();
    boolean enabled = false;
    int selected[] = t.getSelectedRows();

    // Open is enabled only for exactly one selected row; selecting rows 2 and 5 gives a length of
    // 2, so enabled stays false.
    if (selected.length == 1)
    {
      IViewModel m = myViewPanel.getViewModel();
      Object viewName = m.getValueAt(selected[0], viewNameIndex);
      if (viewName != null) enabled = true;
    }

    openButton.setEnabled(enabled);
  }

  /**
   * The initialized guard keeps the first lookup, so the indexes reflect the model's column order
   * at the time of the first call.
   */
  private void initIndizes(IViewModel model)
  {
    if (!initialized)
    {
      slNameIndex = model.findColumn("SL_NAME");
      viewNameIndex = model.findColumn("VIEW_NAME");
      keyColumnIndex = model.findColumn("KEY_COLUMN");
      valueColumnIndex = model.findColumn("VALUE_COLUMN");
      validColumnIndex = model.findColumn("VALID_COLUMN");
      generateIndex = model.findColumn("GENERATE");
      classPathIndex = model.findColumn("CLASS_PATH");
      srcPackageIndex = model.findColumn("SRC_PACKAGE");
      initialized = true;
    }
  }

  /**
   * Opens the view associated with the (first) selected row
   */
  private void openView(ActionEvent e)
  {
    IViewModel model = myViewPanel.getViewModel();
    int row = myViewPanel.getJTable().getSelectedRow();
    if (row == -1) return;

    // Looks up the VIEW_NAME position on every call instead of using viewNameIndex; the cast
    // expects the cell to hold a String or null.
    String viewName = (String) model.getValueAt(row, model.findColumn("VIEW_NAME"));
    ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
    vfg.viewName(viewName);
    try
    {
      // A failure to build or show the frame is reported through Global.err with the view name and
      // is not rethrown.
      ViewFrame vf = vfg.generateViewFrame();
      vf.setVisible(true);
    }
    catch (Exception exc)
    {
      Global.err("can't open " + viewName, exc);
    }
  }

  private void generateClass(ActionEvent e)
  {
    IViewModel model = myViewPanel.getViewModel();
    JTable table = myViewPanel.getJTable();
    // getSelectedRow gives the first selected row, so with several rows selected only that one is
    // generated; -1 means nothing is selected.
    int currentRow = table.getSelectedRow();
    if (currentRow == -1) return;
    generate(model, currentRow);
  }

  /**
   * Generates the key list class described by the given row,
   * with online mode switched off while generating.
   */
  private void generate(IViewModel model, int row)
  {
    // Every cell is cast to String; a null classPath or srcPackage is passed on and replaced by a
    // default in printKeyList.
    String slName = (String) model.getValueAt(row, slNameIndex);
    String viewName = (String) model.getValueAt(row, viewNameIndex);
    String keyColumn = (String) model.getValueAt(row, keyColumnIndex);
    String valueColumn = (String) model.getValueAt(row, valueColumnIndex);
    String validColumn = (String) model.getValueAt(row, validColumnIndex);
    String classPath = (String) model.getValueAt(row, classPathIndex);
    String srcPackage = (String) model.getValueAt(row, srcPackageIndex);

    // Rows without a view name are skipped without any message.
    if (viewName != null)
    {
      // Online mode is switched off only for the time of generating and then restored, also when
      // printKeyList throws an unchecked exception.
      boolean saveOnline = Global.isOnline;
      Global.isOnline = false;
      try
      {
        printKeyList(slName, viewName, keyColumn, valueColumn, validColumn, classPath, srcPackage);
      }
      finally
      {
        Global.isOnline = saveOnline;
      }
    }
  }

  /**
   * Generates the classes of all rows marked in column GENERATE.
   */
  private void generateAllClasses(ActionEvent e)
  {
    IViewModel model = myViewPanel.getViewModel();
    int rows = model.getRowCount();
    // Walks every model row in order, and each marked row writes its own output file.
    for (int i = 0; i < rows; i++)
    {
      Boolean generate = (Boolean) model.getValueAt(i, generateIndex);
      // A null GENERATE cell is treated as false.
      if (Boolean.TRUE.equals(generate)) generate(model, i);
    }
  }

  private void printKeyList(String slName,
                            String viewName,
                            String keyColumn,
                            String valueColumn,
                            String validColumn,
                            String classPath,
                            String srcPackage)
  {
    ViewContext ctx = getViewContext();

    // A null CLASS_PATH falls back to the KEYLIST_PATH variable, with the KeyListManager default
    // path passed as the second argument; a null SRC_PACKAGE likewise uses KEYLIST_PACKAGE.
    if (classPath == null)
      classPath = ctx.getInstance(VariableManager.class).getValue("KEYLIST_PATH",
                                                                                       ctx.getInstance(KeyListManager.class).getDefaultPath());
    if (srcPackage == null)
      srcPackage = ctx.getInstance(VariableManager.class).getValue("KEYLIST_PACKAGE",
                                                                                        ctx.getInstance(KeyListManager.class).getDefaultPackage());

    // For example, classPath C:\gen with package a.b gives the directory C:/gen/a/b/, and if
    // stringToJava returns Foo the file is C:/gen/a/b/Foo.java.
    classPath = classPath.replace('\\', '/');
    if (!classPath.endsWith("/")) classPath = classPath + "/";
    String exportFileDir = classPath + srcPackage.replace('.', '/') + "/";
    String className = Utilities.stringToJava(slName, true);
    String exportFileName = exportFileDir + className + ".java";

    // The file is opened before the view model is built and the columns are checked, so an early
    // return leaves a file holding at most the header and constructor; try-with-resources closes
    // it on every path.
    try (FileWriter fw = new FileWriter(exportFileName))
    {
      IViewModel model = null;
      boolean hasValidColumn = validColumn != null;

      try
      {
        // The key list content comes from a separately generated model of viewName, not from the
        // definition table shown in the panel.
        model = ViewModelGenerator.generator(ctx).viewName(viewName).generateViewModel();
      }
      catch (Exception exc)
      {
        Global.err("can't create model " + viewName, exc);
        return;
      }

      // write stuff
      printHeader(fw, className, srcPackage);
      // The generated constructor fixes the key at 0, the value at 1 and valid at 2, matching the
      // order written by printAttributes and printColumnDescs.
      printConstructor(fw, className, hasValidColumn);

      int keyIndex = model.findColumn(keyColumn);
      if (keyIndex == -1)
      {
        Global.err("can't find column " + keyColumn + "in model " + viewName);
        return;
      }

      int valueIndex = model.findColumn(valueColumn);
      if (valueIndex == -1)
      {
        Global.err("can't find column " + valueColumn + "in model " + viewName);
        return;
      }

      int validIndex = -1;
      if (hasValidColumn)
      {
        validIndex = model.findColumn(validColumn);
        if (validIndex == -1)
        {
          Global.err("can't find column " + validColumn + "in model " + viewName);
          return;
        }
      }

      // Every column except key, value and valid is copied in model order. With 5 columns, key 0,
      // value 1 and valid 3, otherColumns is 2 and otherIndex is {2, 4}. Without a valid column,
      // validIndex stays -1, no k matches it, and otherIndex is {2, 3, 4}.
      int columns = model.getColumnCount();
      int otherColumns = columns - 2;
      otherColumns = hasValidColumn ? otherColumns - 1 : otherColumns;
      int[] otherIndex = new int[otherColumns];
      int other = 0;

      for (int k = 0; k < columns; k++)
      {
        if ((k != keyIndex) && (k != valueIndex) && (k != validIndex)) otherIndex[other++] = k;
      }

      printAttributes(fw, model, keyIndex, valueIndex, validIndex, otherIndex);
      printColumnDescs(fw, model, keyIndex, valueIndex, validIndex, otherIndex);
      printTail(fw);
    }
    catch (Exception exc)
    {
      Global.err(exc);
    }
  }

  /**
   * Writes a fixed comment block, the package line, imports of the column descriptor classes and
   * IntKeyList, and opens the class body of a subclass of IntKeyList.
   */
  private void printHeader(FileWriter fw, String className, String srcPackage) throws Exception
  {
    fw.write(" /*\n");
    fw.write(" * (C) Copyright 2002-2014 Example Institute,\n");
    fw.write(" * Example Street 1, 00000 Example City.\n");
    fw.write(" * Alle Rechte vorbehalten.\n");
    fw.write(" */\n");

    fw.write("package ");
    fw.write(srcPackage);
    fw.write(";\n");
    fw.write("\n\n");
    fw.write("import xcnf.basicPackage.AColumnDesc;\n");

    fw.write("import xcnf.columnPackage.ColumnDescInteger;\n");
    fw.write("import xcnf.columnPackage.ColumnDescLong;\n");
    fw.write("import xcnf.columnPackage.ColumnDescString;\n");
    fw.write("import xcnf.columnPackage.ColumnDescBoolean;\n");
    fw.write("import xcnf.keyListPackage.IntKeyList;\n");

    fw.write("\n\n\n\n");
    fw.write("/**\n");
    fw.write(" * @author Example Institute\n");
    fw.write(" */\n");
    fw.write("public class ");
    fw.write(className);
    fw.write(" extends IntKeyList\n");
    fw.write("{\n");
  }

  /**
   * The generated body assigns the data and cd fields that are declared later in the same class.
   * Java runs field initializers before the constructor body, so both are already filled when
   * assigned.
   */
  private void printConstructor(FileWriter fw, String className, boolean validPresent) throws Exception
  {
    fw.write("  /**\n");
    fw.write("   */\n");
    fw.write("  public ");
    fw.write(className);
    fw.write("()\n");
    fw.write("  {\n");
    fw.write("    myKeyIndex = 0;\n");
    fw.write("    myValueIndex = 1;\n");
    if (validPresent)
    {
      fw.write("    myValidIndex = 2;\n\n");
    }
    else
    {
      fw.write("    myValidIndex = -1;\n\n");
    }

    fw.write("    myData = data;\n");
    fw.write("    myCd = cd;\n");
    fw.write("  }\n");
    fw.write("\n\n");
  }

  /**
   * Writes one Object[] per model row: the key inside Integer.valueOf or Long.valueOf, the value
   * as text from its descriptor's genVal, the optional Boolean valid flag, then the other columns
   * in otherIndex order. Parameters shadow the fields of the same names.
   */
  private void printAttributes(FileWriter fw, IViewModel model, int keyColumnIndex, int valueColumnIndex, int validColumnIndex, int[] otherIndex) throws Exception
  {
    AbstractColumnDesc[] cd = model.getAllColumnDescs();

    // die Liste innerhalb der SQL-DB kann Integer oder Long beinhalten
    // eruiere mit dem ersten Wert den Zahlentyp
    Object key = model.getValueAt(0, keyColumnIndex);
    // Any first key that is not an Integer, including null or a Long, makes every key row use
    // Long.valueOf.
    if (key instanceof Integer)
    {
      isInteger = true;
    }
    else
    {
      isInteger = false;
    }

    fw.write("  private Object[][] data =\n");
    fw.write("  {\n");

    int rows = model.getRowCount();
    for (int i = 0; i < rows; i++)
    {
      fw.write("    {");
      if (isInteger)
      {
        fw.write("Integer.valueOf(");
      }
      else
      {
        fw.write("Long.valueOf(");
      }
      // genVal supplies the literal text placed inside the valueOf call, using the descriptor at
      // the same model column index.
      fw.write(cd[keyColumnIndex].genVal(model.getValueAt(i, keyColumnIndex)));
      fw.write("),");

      fw.write(cd[valueColumnIndex].genVal(model.getValueAt(i, valueColumnIndex)));

      if (validColumnIndex != -1)
      {
        // A null valid cell is treated as false; only true or false are written as Boolean
        // constants.
        Boolean valid = (Boolean) model.getValueAt(i, validColumnIndex);
        if (Boolean.TRUE.equals(valid))
          fw.write(",Boolean.TRUE");
        else
          fw.write(",Boolean.FALSE");
      }
      // Each other value is wrapped according to its runtime type; Strings are written exactly as
      // genVal returns them, with no valueOf wrapper.
      for (int element : otherIndex)
      {
        Object val = model.getValueAt(i, element);
        if (val == null)
          fw.write(",null");
        else if (val instanceof Integer)
        {
          fw.write(",Integer.valueOf(");
          fw.write(cd[element].genVal(val));
          fw.write(")");
        }
        else if (val instanceof Long)
        {
          fw.write(",Long.valueOf(");
          fw.write(cd[element].genVal(val));
          fw.write(")");
        }
        else if (val instanceof String)
        {
          String s = cd[element].genVal(val);
          fw.write("," + s);
        }
        else if (val instanceof Double)
        {
          fw.write(",Double.valueOf(");
          fw.write(cd[element].genVal(val));
          fw.write(")");
        }
        else if (val instanceof Boolean)
        {
          fw.write(",Boolean.valueOf(");
          fw.write(cd[element].genVal(val));
          fw.write(")");
        }
        else
        {
          // An unsupported type is reported and written as null, so the row keeps one entry per
          // column descriptor.
          Global.err("invalid keylist attribute type");
          fw.write(",null");
        }
      }
      // Only the last row omits the trailing comma; with three rows, rows 0 and 1 end in a comma
      // and row 2 does not.
      if (i < rows - 1)
        fw.write("},\n");
      else
        fw.write("}\n");
    }
    fw.write("  };\n");
  }

  /**
   * Writes the cd array in the same order as each data row: the key descriptor, the value as
   * ColumnDescString, the optional ColumnDescBoolean, then the other columns. For the others, the
   * fully qualified runtime class name of the model's descriptor is written, constructed with the
   * column name alone.
   */
  private void printColumnDescs(FileWriter fw, IViewModel model, int keyIndex, int valueIndex, int validIndex, int[] otherIndex) throws Exception
  {
    fw.write("\n  private AColumnDesc[] cd =\n");
    fw.write("  {\n");

    AbstractColumnDesc cd = model.getColumnDesc(keyIndex);
    String columnName = cd.columnName;

    // Relies on the isInteger value left by printAttributes.
    if (isInteger)
    {
      fw.write("    new ColumnDescInteger(\"");
    }
    else
    {
      fw.write("    new ColumnDescLong(\"");
    }
    fw.write(columnName);
    fw.write("\"),\n");

    cd = model.getColumnDesc(valueIndex);
    columnName = cd.columnName;

    fw.write("    new ColumnDescString(\"");
    fw.write(columnName);
    fw.write("\")");

    if (validIndex == -1)
    { // No valid column
      fw.write("\n");
    }
    else
    {
      cd = model.getColumnDesc(validIndex);
      columnName = cd.columnName;
      fw.write(",\n    new ColumnDescBoolean(\"");
      fw.write(columnName);
      fw.write("\")");
    }

    for (int element : otherIndex)
    {
      cd = model.getColumnDesc(element);
      columnName = cd.columnName;
      fw.write(",\n    new ");
      fw.write(cd.getClass().getName());
      fw.write("(\"");
      fw.write(columnName);
      fw.write("\")");
    }
    fw.write("\n  };\n");
  }

  /**
   * Closes the class body opened by printHeader, with no newline after it.
   */
  private void printTail(FileWriter fw) throws Exception
  {
    fw.write('}');
  }
}
