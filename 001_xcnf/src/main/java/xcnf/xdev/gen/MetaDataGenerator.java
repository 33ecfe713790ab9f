/*
 * Generates Java source for a view's metadata class, and optionally a data file, by building the
 * view's description and models offline and writing them out as Java assignment statements.
 * printView switches the global online flag and the context's access and layout profiles, builds
 * the models, then writes the header, column index constants, a constructor and the initCd
 * methods, in that order, to one UTF-8 writer; the saved state is restored in finally. printClass,
 * printValue and printArray recurse through public instance fields and array elements by
 * reflection, turning each non-null, non-default value into a statement. Column descriptions are
 * split across initCd methods of MAX_CD entries each, and the opening and closing of those methods
 * is shared between printConstructor, printArray, printCds and printTail.
 */
package xcnf.xdev.gen;

import com.google.common.base.Strings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.AccessProfile;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IColumnDescModifier;
import xcnf.basicPackage.IViewDescModifier;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.SelectorDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewContexts;
import xcnf.basicPackage.ViewDesc;
import xcnf.cnfViewPackage.TabModelGenerators;
import xcnf.cnfViewPackage.ViewCache;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.columnPackage.ColumnDescManager;
import xcnf.importPackage.DataExportImport;
import xcnf.utilsPackage.Utilities;
import xcnf.viewModelPackage.SimpleViewModel;

/*
 * Class for the creating of view-specific MetaData classes for all XCNF-views
 */
public final class MetaDataGenerator
{
    private final static Logger LOGGER = LoggerFactory.getLogger(MetaDataGenerator.class);

    /**
     * Used for every generated line break; falls back to "\n" if the property is missing.
     */
    private final static String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
    /**
     * Base indentation, in spaces, for statements inside the generated constructor; INDENT is the
     * same width as a string.
     */
    private final static int INDENTION = 4;
    private final static String INDENT = Strings.repeat(" ", INDENTION);
    /**
     * Maximum number of column description elements written per initCd method. printConstructor
     * and printArray both derive the method count from it, so they stay in step.
     */
    private final static int MAX_CD = 100;

    private MetaDataGenerator()
    {}

    /**
     * Passes no preset view description or model, so the private overload always builds both from
     * the view name. The flags choose the output: constants gives index constants, descs gives a
     * constructor filled with description objects, and data gives an exported .data file. Nothing
     * is written if all three are false.
     */
    public static void printView(ViewContext ctx, String viewName,
		String accessProfileNr, String layoutProfileNr,
                boolean constants, boolean descs, boolean data,
		String classPath, String dataPath, String srcPackage,
		IViewDescModifier vdMod, IColumnDescModifier cdMod)
    {
    	printView(ctx, viewName, null, null, accessProfileNr, layoutProfileNr,
    		constants, descs, data, classPath, dataPath, srcPackage, vdMod, cdMod);
    }

    private static void printView(ViewContext ctx, String viewName, ViewDesc viewDesc, IViewModel dataModel,
		String accessProfileNr, String layoutProfileNr,
		boolean constants, boolean descs, boolean data,
		String classPath, String dataPath, String srcPackage,
		IViewDescModifier vdMod, IColumnDescModifier cdMod)
    {
        boolean shallGenerate = constants || descs || data;
        if (!shallGenerate) return;

        IViewModel model = null;
        String exportFileDir = classPath;
        // These saved values are put back in finally, so every return path leaves the global flag
        // and the context profiles as they were, including the early returns on errors.
        boolean saveOnline	= Global.isOnline;
        String saveAccessProfile	= ViewContexts.getAccessProfileFor(ctx);
        String saveLayoutProfile 	= ViewContexts.getLayoutProfileFor(ctx);
        try {
        	// we are working offline for the composition of the model:
        	Global.isOnline = false;
        	// A null profile number defaults to "0".
        	ViewContexts.setAccessProfileFor(ctx, accessProfileNr == null ? "0" : accessProfileNr);
        	ViewContexts.setLayoutProfileFor(ctx, layoutProfileNr == null ? "0" : layoutProfileNr);
	         final String className = Utilities.stringToJava(viewName, true);
	         // dataPath is joined by plain concatenation, so it must end with a separator; for
	         // example, "out/" and class name "MyView" give "out/MyView.data".
	         final String dataFileName = dataPath + className + ".data";

	         if (dataModel == null)
	         {
			 	try
	         	{
					// noData(!data) avoids loading rows when no data file is requested. viewDesc
					// is taken from the same generator, so the description and the model match.
					final ViewModelGenerator vmg = ViewModelGenerator.generator(ctx)
						.viewName(viewName)
						.noData(!data)
						;
					dataModel = vmg.generateViewModel();
					viewDesc = vmg.getViewDesc();
				}
				catch (Exception exc)
				{
					// Returning here still runs the finally block.
					Global.err("can't create model " + viewName, exc);
					return;
			    }
		    }

		    {
		    	// Create the directory if needed.
				final File targetDir = new File(exportFileDir);
				if (!targetDir.exists())
				{
					// mkdirs also creates missing parent directories. A false result ends the run
					// before any file is opened.
					boolean created = new File(exportFileDir).mkdirs();
					if (!created)
					{
						Global.err("failed to create directory: " + exportFileDir);
						return;
					}
				}
			}

			// The target is the file to or which the constants and meta data are/will be generated.
			// Create it with an temporary file name and use the real name when copy is needed/not
			// identical to existing.
			File target = new File(exportFileDir, className + ".java");
			// The writer is opened on this file, so with forcegen an existing target is
			// overwritten even when generation fails partway. With data alone no class is written,
			// so the target is left alone.
			final File tmpFile = Boolean.getBoolean("X.forcegen") && (constants || descs) ? target : File.createTempFile("XCNF", "tmp");
			try
    		(
				Writer fw = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(tmpFile)), "UTF-8")
			)
			{
			    if (constants || descs)
				{
					try
		            {
						// Reads the XConstants rows of this view. The name passes through quoteSql
						// so that a single quote in it cannot end the SQL literal.
						final ViewModelGenerator vmg = ViewModelGenerator.generator(ctx)
							.viewName("XConstants")
							.andWhere("VIEW_NAME='" + quoteSql(viewName) + "'")
							;
						model = vmg.generateViewModel();
			        }
			        catch (Exception exc)
			        {
					    // Returning here skips the copy step below, so without forcegen the
					    // existing target is kept.
					    Global.err("can't create model XConstants", exc);
			            return;
					}
					// The header ends with the class's opening brace; everything written until
					// printTail is class body.
					printHeader(fw, className, srcPackage, descs);
				}
				if (constants)
				{
					// Constants use an indent of 2 and follow the class opening line directly.
					printColumnIndizes(fw, model, 2);
				}
				if (descs)
				{
					// The modifiers run before printConstructor, so their changes to viewDesc and
					// its cd array show up in the generated code.
					if (vdMod != null)
						vdMod.modifyViewDesc(viewDesc);
					if (cdMod != null)
						cdMod.modifyColumnDescs(viewDesc.viewName, viewDesc.cd);
					// printConstructor leaves the constructor body open; the data block below and
					// printTail close it.
					printConstructor(fw, viewName, viewDesc, dataModel, className, descs, ctx);
				}

				if (data)
				{
					// set the data file extension in the generated class
					if (descs)
					{
						// Inside the generated constructor; the field belongs to AbstractViewMetaData.
						fw.write(LINE_SEPARATOR);
						printIndent(fw, INDENTION);
						// Written only with descs, because without it no constructor is open to
						// hold the statement.
						fw.write("dataFileExt = \".data\";");
						fw.write(LINE_SEPARATOR);
					}

					 // Exports the model built above, whose rows were loaded because noData was
					 // false when data is set.
					 DataExportImport.exportData(dataFileName, dataModel.getRowCount(), dataModel.getColumnCount(), dataModel.getData());
				}

				if (constants || descs)
				{
					// Closes the constructor, writes the initCd methods, then the class's closing
					// brace.
					printTail(viewDesc, fw, descs);
				}
			}

			// When the X.forcegen system property is set, output goes straight into the target
			// file. Otherwise the temporary file is copied over the target only if the target is
			// missing or its content differs, so an unchanged view leaves the existing source file
			// untouched. With data alone the temporary file is empty and is not copied.
			if (target != tmpFile)
			{
				if ((constants || descs) && (!target.exists() || Utilities.isDiff(target,  tmpFile)))
					Utilities.copyFile(tmpFile, target);
				// Once the copy decision is made, the temporary file is removed.
				tmpFile.delete();
			}
		}
    	catch (Exception exc)
    	{
    		// Any other failure, including I/O errors, is reported here, and the finally block
    		// still restores the saved state.
    		Global.err(null, exc);
    	}
    	finally
    	{
    		Global.isOnline  = saveOnline;
    		ViewContexts.setLayoutProfileFor(ctx, saveLayoutProfile);
    		ViewContexts.setAccessProfileFor(ctx, saveAccessProfile);
    	}
    }

    // Doubles single quotes for use inside an SQL string literal
    private static String quoteSql(String value)
    {
        // For example, it's becomes it''s; null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    // Write the header to the file.
    private static void printHeader(Writer fw, String className, String srcPackage, boolean descs) throws Exception
    {
		// descs selects the superclass, and the import line below names the same class from
		// xcnf.basicPackage.
		String superClassName = descs ? "AbstractViewMetaData" : "ViewMetaDataAdapter";

	    fw.write("/*"); 																					fw.write(LINE_SEPARATOR);
	    fw.write(" * This file was generated by the Example Lab XCNF Meta Data Generator.");			fw.write(LINE_SEPARATOR);
	    fw.write(" * Any modifications to this file will be lost upon regeneration from the source schema.");	fw.write(LINE_SEPARATOR);
	    fw.write(" */");																					fw.write(LINE_SEPARATOR);

	    fw.write("package " + srcPackage + ";");				fw.write(LINE_SEPARATOR);
	    																fw.write(LINE_SEPARATOR);
	    fw.write("import xcnf.basicPackage." + superClassName + ";");			fw.write(LINE_SEPARATOR);
	    																fw.write(LINE_SEPARATOR);
	    fw.write("/**");												fw.write(LINE_SEPARATOR);
	    fw.write(" * @author XCNF Meta Data Generator");										fw.write(LINE_SEPARATOR);
	    fw.write(" */");												fw.write(LINE_SEPARATOR);
             fw.write("public final class " + className + " extends " + superClassName + " {"); fw.write(LINE_SEPARATOR);

    }

    // Writes the column index constants
    private static void printColumnIndizes(Writer fw, IViewModel model, int indent) throws Exception
    {
		// Column positions are looked up once, then each row is read by index. For example, a row
		// with COLUMN_NAME "PRICE" and RS_INDEX 3 gives "public static final int PRICE = 3;". The
		// casts require those values to be Integer and String.
		final int rsIndex = model.findColumn("RS_INDEX");
		final int columnIndex = model.findColumn("COLUMN_NAME");
		final int rows = model.getRowCount();
	    for (int i=0; i<rows; i++)
	    {
		    Integer colIndex = (Integer)model.getValueAt(i, rsIndex);
		    String columnName = (String)model.getValueAt(i, columnIndex);
		    // A separator goes before each constant after the first, so no trailing line break is
		    // written; printConstructor starts with its own.
		    if (i > 0)
		    	fw.write(LINE_SEPARATOR);
		    printIndent(fw, indent);
		fw.write("public static final int " + columnName + " = " + colIndex + ";");
	    }
    }

    // Writes the constructor, which initializes all variables
    private static void printConstructor(Writer fw, String viewName, ViewDesc viewDesc, IViewModel model,
    		String className, boolean descs, ViewContext context) throws Exception
    {
	    fw.write(LINE_SEPARATOR);
	    fw.write(LINE_SEPARATOR);
	    fw.write(INDENT);
	    fw.write("/**");                                             fw.write(LINE_SEPARATOR);
	    fw.write(INDENT);
	    fw.write(" */");                                                                    fw.write(LINE_SEPARATOR);
	    fw.write(INDENT);
	    // The constructor is opened here and left open for the caller.
	    fw.write("public " + className +" () {");                                     fw.write(LINE_SEPARATOR);

	    if (descs)
	    {
			// Clearing these makes printValue skip them as null, so they are left out of the
			// generated vd. This also changes the caller's viewDesc object.
			viewDesc.viewKeys = null;
			viewDesc.dataTab = null;
			viewDesc.selectTab = null;

			// Writes "vd = new <class>();" and then one assignment per public field. vd.cd is
			// skipped here because it is written into the initCd methods.
			printClass(fw, "vd",  viewDesc, INDENTION);
			fw.write(LINE_SEPARATOR);

			AccessProfile[] ap = AccessProfile.load(viewName, context.getDbConnDesc());
			printClass(fw, "ap",  ap, INDENTION);
			fw.write(LINE_SEPARATOR);


			AbstractColumnDesc[] add = ColumnDescManager.loadAdditional(context.getDataSource(), viewDesc);
			printClass(fw, "add",  add, INDENTION);

		    if (descs)
		    {
			    // One call is made per started block of MAX_CD. For 250 column descriptions, i=100
			    // and i=200 add initCd1 and initCd2, giving three calls that match the three
			    // methods printArray opens when it writes vd.cd.
			    fw.write("    initCd0();");
			    int indx = 1;
			    int cds = viewDesc.cd.length;
			    if (cds > MAX_CD)
			    {
				    int i = MAX_CD;
				    while (i < cds)
				    {
					    fw.write(LINE_SEPARATOR);
					    fw.write("    initCd" + indx + "();");
					    i += MAX_CD;
					    indx++;
				    }
			    }
		    }
			fw.write(LINE_SEPARATOR);
			fw.write(LINE_SEPARATOR);

		    // In the generated constructor this loop comes after the initCd calls, so vd.cd is
		    // already filled when it runs.
		    printInitColumns(fw, INDENTION);
			fw.write(LINE_SEPARATOR);

			// The selector loop is only emitted when the model reports at least one selector.
			SelectorDesc[] sd = model.getAllSelectorDescs();
			if (sd != null && sd.length > 0)
			{
			    printInitSelectors(fw, INDENTION);
			    fw.write(LINE_SEPARATOR);
			}

			final int linkMask	= model.getViewDesc().linkMask;
			// Link descriptions come from the context's ViewCache, restricted by the model's link
			// mask.
			LinkDesc[] ld = context.getInstance(ViewCache.class).makeLinkDescs(viewName, linkMask);
			printClass(fw, "ld",  ld, INDENTION);
			fw.write(LINE_SEPARATOR);

			final int selectMask = model.getViewDesc().selectMask;
			final int maskMask = model.getViewDesc().maskMask;
			// The first tab model uses the view's select and mask masks. Its size is always
			// written, but the rows only when there are any.
			IViewModel tabModel = TabModelGenerators.createCnfTabModel(context, viewName, 1, false, selectMask, maskMask);
			fw.write(LINE_SEPARATOR);
			printIndent(fw, INDENTION);
			fw.write("tabDataSize1 = " + tabModel.getRowCount() + ";");
			fw.write(LINE_SEPARATOR);
			if ( tabModel.getRowCount() > 0)
			{
				printData(fw, "tabData1", tabModel, INDENTION);
			}


			try
			{
				// The second tab model comes from XCNF_TAB, restricted to this view and
				// FILTER_VALUE 2, and ordered by PANE_POSITION.
				final ViewModelGenerator vmg = ViewModelGenerator.generator(context)
					.viewName("XCNF_TAB")
					.andWhere("VIEW_NAME = '" + quoteSql(viewName) + "'")
					;

				vmg.andWhere("FILTER_VALUE = 2");
				vmg.addOrderBy("PANE_POSITION");
				tabModel = vmg.generateViewModel();
			}
			catch (Exception exc)
			{
			    // This returns only from printConstructor; printView then goes on with the data
			    // block and the tail.
			    Global.err("can't create model " + viewName, exc);
			    return;
			}

			fw.write(LINE_SEPARATOR);
			printIndent(fw, INDENTION);
			fw.write("tabDataSize2 = " + tabModel.getRowCount() + ";");
			fw.write(LINE_SEPARATOR);
			if ( tabModel.getRowCount() > 0)
			{
				printData(fw, "tabData2", tabModel, INDENTION);
			}
	    }
    }

    // Writes the data of the column descriptions to the file
    private static void printCds(Writer fw, ViewDesc viewDesc) throws Exception
    {
	    // Opens initCd0, and printArray opens further methods every MAX_CD entries. The final "
	    // }" closes whichever method was opened last.
	    printCdsHeader(fw, 0);
	    printClass(fw, "vd.cd",  viewDesc.cd, INDENTION);
	    fw.write("  }");
	    fw.write(LINE_SEPARATOR);
    }

    // Writes the method header for the initialization of the column descriptions
    private static void printCdsHeader(Writer fw, int count) throws Exception
    {
	    fw.write(LINE_SEPARATOR);
	    fw.write(LINE_SEPARATOR);
	    // No line break follows the brace, so the method's first statement starts on the same
	    // line.
	    fw.write("  private void initCd" + count + "() {");
    }

    // Writes all the missing parts and brackets to the file
    private static void printTail(ViewDesc viewDesc, Writer fw, boolean descs) throws Exception
    {
	if(descs)
	{
		// Closes the constructor that printConstructor opened.
		fw.write("  }");
			printCds(fw, viewDesc);
	}
	else
	{
			// Without descs no constructor is open, so only a line break comes before the class
			// brace.
			fw.write(LINE_SEPARATOR);
	}
 fw.write("}");

    }

    // Takes as arguments The file writer, the name and the value of the class to be written. The indent value is for
    // giving all classes the same indention.
    private static void printClass(Writer fw, String name, Object obj, int indent) throws Exception
    {
	// A null value writes nothing, leaving the generated field at its default.
	if (obj == null) return;

	Class<?> cl = obj.getClass();

	if (cl.isArray())
	{
	    printArray(fw, name, obj, indent);
        }
        else
        {
		   printIndent(fw, indent);
               // getName gives the runtime class, so the object is recreated as its actual type;
               // in Java the generated new expression needs an accessible no-argument constructor.
               fw.write(name +" = new " + cl.getName()+"();");
                                                fw.write(LINE_SEPARATOR);

                // getFields returns public fields, including inherited ones; static and transient
                // fields are excluded below.
                Field[] f = obj.getClass().getFields();

                for (Field element : f)
                {
                    int modifiers = element.getModifiers();
                    if ((modifiers & Modifier.PUBLIC) != 0 && (modifiers & Modifier.STATIC) == 0 && (modifiers & Modifier.TRANSIENT) == 0)
                    {
                        // skip classObj and the column descriptions of the view description
            	        String fieldName = element.getName();
                        if ("classObj".equals(fieldName)) continue;
            	        if ("vd".equals(name) && "cd".equals(fieldName)) continue;

                        String leftHand = name + "." + element.getName();
                        // Nested values are indented two spaces more than their owner.
                        printValue(fw, leftHand, element.getType(), element.get(obj), indent + 2);
                    }
                }
            }
    }

    // Writes a for-loop for initialising the columns
    private static void printInitColumns(Writer fw, int indent) throws Exception
    {
        printIndent(fw, indent);
		// Emits a loop that, for each column description, calls setClass and parseParams and loads
		// initSelect where one is set.
		fw.write("for (int i=0; i<vd.cd.length; i++)");  fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
		fw.write("{");  fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
		fw.write("  vd.cd[i].setClass();");  fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
		fw.write("  vd.cd[i].parseParams();");  fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
        fw.write("  if (vd.cd[i].initSelect != null)"); fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
        fw.write("    vd.cd[i].loadSelectValue(vd.cd[i].initSelect);"); fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
		fw.write("}");  fw.write(LINE_SEPARATOR);
    }

    // Writes a for-loop for initialising the selectors
    private static void printInitSelectors(Writer fw, int indent) throws Exception
    {
        printIndent(fw, indent);
		// Emits the same pattern for selectors, loading initSelect and parsing selectorParams when
		// each is present.
		fw.write("for (int i=0; i<vd.sd.length; i++)");	fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
		fw.write("{");	fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
        fw.write("  if (vd.sd[i].initSelect != null)");	fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
        fw.write("    vd.sd[i].loadSelectValue(vd.sd[i].initSelect);");	fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
		fw.write("  if (vd.sd[i].selectorParams != null)");	fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
		fw.write("    vd.sd[i].parseParams(vd.sd[i].selectorParams);");	fw.write(LINE_SEPARATOR);
        printIndent(fw, indent);
		fw.write("}");	fw.write(LINE_SEPARATOR);
    }

    // Writes a certain number of empty spaces
    private static void printIndent(Writer fw, int indent) throws Exception
    {
         for (int i=0; i<indent; i++) { fw.write(' '); }
    }

    // Writes a single value based on the given class
    private static void printValue(Writer fw, String leftHand, Class<?> cl, Object value, int indent) throws Exception
    {
        try
        {
            if (cl.isPrimitive())
            {
                // A false primitive boolean is skipped, since a new object or array element
                // already holds false.
                if (value instanceof Boolean) /* should be default : "false" */
                {
                    boolean b = ((Boolean)value).booleanValue();
                    if (!b) return;
                }
                printIndent(fw, indent);
                // The value's toString supplies the literal; for example, 42 writes "name.f =
                // 42;".
                fw.write(leftHand + " = " + value + ";");
                                                    fw.write(LINE_SEPARATOR);

            }
            else
            {
                if (value == null)  return;

                if (value instanceof String)
                {
                    // Backslashes and double quotes are escaped, so the literal holds the same text.
                    String v = Utilities.replaceCharWithString('"', Utilities.replaceCharWithString('\\', (String)value, "\\\\"), "\\\"");
                    printIndent(fw, indent);
                    fw.write(leftHand + " = ");
                    printString(fw, v, indent);
                }
                else if (value instanceof Boolean)
                {
                    printIndent(fw, indent);
                    boolean b = ((Boolean)value).booleanValue();
                    if (b)
                        fw.write(leftHand + " = Boolean.TRUE;");
                    else
                        fw.write(leftHand + " = Boolean.FALSE;");
                                                        fw.write(LINE_SEPARATOR);
                }
                else if (value instanceof Integer)
                {
                    printIndent(fw, indent);
                    // Boxed values are written through valueOf, so the generated assignment
                    // produces an object of the same wrapper type.
                    fw.write(leftHand + " = Integer.valueOf(" + value + ");");
                                                        fw.write(LINE_SEPARATOR);
                }
                else if (value instanceof Long)
                {
                    printIndent(fw, indent);
                    fw.write(leftHand + " = Long.valueOf(" + value + ");");
                                                        fw.write(LINE_SEPARATOR);
                }
                else if (cl.isArray())
                {
                    printArray(fw, leftHand, value, indent);
                }
                else
                {
                    printClass(fw, leftHand, value, indent);
                }
            }
        }
        catch(Exception exc)
        {
        	// On a reflection or write failure, the exception is logged and the marker text
        	// GET-EXCEPTION is written in place of the statement, and generation continues.
        	LOGGER.warn("ignored Exception", exc);
            fw.write("GET-EXCEPTION");
        }
    }

    // Writes a string literal, split at line breaks
    private static void printString(Writer fw, String str, int indent) throws Exception
    {
        // Carriage returns are dropped, so CRLF and LF text both split into one literal per line.
        str = str.replace("\r", "");
        if (str.length() > 0)
        {
            fw.write("\"");
            // For example, "ab\ncd" is written as "ab\n" + and then, on a new line indented by
            // indent plus two spaces, "cd"; each piece keeps its line break as a \n escape.
            int pos = str.indexOf('\n');
            while (pos != -1)
            {
                fw.write(str.substring(0, pos));
                str = str.substring(pos+1);
                if (str.length() <= 0) break;
                fw.write("\\n\" +");
                                        fw.write(LINE_SEPARATOR);
                pos = str.indexOf('\n');
                printIndent(fw, indent);
                fw.write("  \"");
            }
            fw.write(str);
            fw.write("\"");
        }
        else
        {
            // An empty string is written as "".
            fw.write("\"\"");
        }
        fw.write(";");
        fw.write(LINE_SEPARATOR);
    }

    // Writes an array; column descriptions are split into initCd methods of MAX_CD entries each
    private static void printArray(Writer fw, String leftHand, Object array, int indent) throws Exception
    {
        Class<?> cl = array.getClass();
        int length = Array.getLength(array);

        printIndent(fw, indent);
        fw.write(leftHand);

        // Only the top-level column description array is split into methods; it is recognized by
        // the exact leftHand "vd.cd".
        boolean isCd = "vd.cd".equals(leftHand);

	    Class<?> componentClass = cl.getComponentType();
	    String type	= componentClass.getName();

	    // For an Object[][] the component is Object[], whose getName is in descriptor form.
	    // Replacing it and adding [][] below yields "new java.lang.Object[n][];".
	    if ("[Ljava.lang.Object;".equals(type))
	    	type = "java.lang.Object";

	    if (componentClass.isArray())
	        fw.write(" = new " + type + "[" + length + "][];");
	    else
        	fw.write(" = new " + type + "[" + length + "];");
                                        fw.write(LINE_SEPARATOR);

        int count = 1;
        int current = 0;
        for (int i=0; i<length; i++)
        {
        	Object member = Array.get(array, i);
	    // Null elements are skipped, leaving null in the generated array.
	    if (member != null)
		printValue(fw, leftHand + "[" + i + "]", componentClass, member, indent + 2);
            // The counter also advances for null elements, so the split follows the index:
            // elements 0 to 99 go into initCd0, 100 to 199 into initCd1, and so on.
            current++;
            if (isCd)
            {
                if (current  == MAX_CD)
                {
                    current = 0;
                    // Closes the current initCd method and opens the next one, numbered by count.
                    fw.write("  }");

                    printCdsHeader(fw, count);
                    count++;
                }
            }
	    }
    }

    /*
     * 	Write the data based on a initialized view model to the file.
     */
    private static void printData(Writer fw, String name, IViewModel model, int indent) throws Exception
    {
        // The base model must be a SimpleViewModel, otherwise the cast fails. Its getData result
        // is written under name through printClass.
        SimpleViewModel baseModel = (SimpleViewModel)model.getBaseModel();
	    printClass(fw, name,  baseModel.getData(), indent);
    }

}
