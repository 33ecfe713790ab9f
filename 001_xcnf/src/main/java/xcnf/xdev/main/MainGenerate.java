/*
 * Command-line generator that connects to the configuration database, selects rows of the
 * XViewFrame view through system properties, and writes Java sources for each selected view with
 * MetaDataGenerator.printView. main runs doGenerate and exits with the NORMAL or FAULT status.
 * doGenerate runs init, connect and generate, and always ends with destroy. For each row,
 * getClassPath stores the package and target directory in fields that generate then reads, so it
 * must run before each printView.
 */
package xcnf.xdev.main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.mainPackage.AbstractMain;
import xcnf.mainPackage.VariableManager;
import xcnf.xdev.gen.MetaDataGenerator;

public final class MainGenerate extends AbstractMain {

  private static final Logger LOGGER = LoggerFactory.getLogger(MainGenerate.class);

  private static final String DEFAULT_SELECT = "%";
  /**
   * Falls back from java.io.tmpdir to user.dir to user.home.
   */
  private static final String DEFAULT_TARGET = System.getProperty("java.io.tmpdir", System.getProperty("user.dir", System.getProperty("user.home")));

  private String myTargetDir;
  private String mySrcPackage;
  /**
   * Set in generate before any call to getClassPath reads it.
   */
  private int mySrcPackageIndex;

  public static void main(final String[] args) {
    Global.ExitType exitType = Global.ExitType.FAULT;
    try {
      new MainGenerate().doGenerate();
      exitType = Global.ExitType.NORMAL;
    } catch (final Exception e) {
      LOGGER.error("Generation failed.", e);
    } finally {
      System.exit(exitType.getStatusCode());
    }
  }

  public void doGenerate() throws Exception {
    // Works on a new instance, not on this one.
    final MainGenerate generator = new MainGenerate();
    try {
      generator.init();
      Global.suppressErrMsg = true;
      generator.connect();
      generator.generate();
    } finally {
      generator.destroy();
    }
  }

  protected void generate() {
    final ViewModelGenerator vmg = ViewModelGenerator.generator(viewContext);
    vmg.viewName("XViewFrame");
    // PROJECTS is a comma-separated list of class paths. SELECT and DESELECT are LIKE patterns,
    // and WHERE is a raw condition. FULL and FLAT act only by being present.
    final String projectsProperty = System.getProperty("PROJECTS");
    final String projects[] = projectsProperty == null ? new String[0] : projectsProperty.split(",");
    String select = System.getProperty("SELECT");
    final String deselect = System.getProperty("DESELECT");
    final String fullProp = System.getProperty("FULL");
    final String flatProp = System.getProperty("FLAT");
    final boolean full = fullProp != null;
    final boolean flat = flatProp != null;
    final String where = System.getProperty("WHERE");
    boolean added = false;
    final String pTerm = getProjectTerm(projects);
    System.out.println("pTerm: " + pTerm);
    if (null != pTerm) {
      vmg.andWhere(pTerm);
      added = true;
    }
    if (null != where) {
      vmg.andWhere(where);
      added = true;
    }
    if (null != deselect) {
      vmg.andWhere("view_name not like '" + deselect + "'");
      added = true;
    }
    // SELECT applies when given; otherwise "%" applies only if no other clause was added. With
    // only DESELECT=X%, the query has just "not like 'X%'"; with no properties at all, it is "like
    // '%'".
    if ((null != select) || !added) {
      if (null == select) {
        select = DEFAULT_SELECT;
      }
      vmg.andWhere("view_name like '" + select + "'");
    }
    IViewModel model = null;
    try {
      model = vmg.generateViewModel();
      final int viewNameIndex = model.findColumn("VIEW_NAME");
      final int generateConstantsIndex = model.findColumn("GENERATE_CONSTANTS");
      final int generateDescsIndex = model.findColumn("GENERATE_DESCS");
      final int generateDataIndex = model.findColumn("GENERATE_DATA");
      mySrcPackageIndex = model.findColumn("SRC_PACKAGE");
      final int rows = model.getRowCount();
      for (int i = 0; i < rows; i++) {
        try {
          final String srcPackage = (String) model.getValueAt(i, mySrcPackageIndex);
          // Rows without SRC_PACKAGE are skipped.
          if (srcPackage == null) {
            continue;
          }
          final String viewName = (String) model.getValueAt(i, viewNameIndex);
          System.out.println("Generating View   : " + viewName + " ...");
          // FULL forces constants and descriptors on; the data flag always comes from the row.
          final Boolean constants = full ? Boolean.TRUE : (Boolean) model.getValueAt(i, generateConstantsIndex);
          final Boolean descs = full ? Boolean.TRUE : (Boolean) model.getValueAt(i, generateDescsIndex);
          final Boolean data = (Boolean) model.getValueAt(i, generateDataIndex);
          // With FLAT, the package subdirectories are computed and then dropped. For TARGET=/out
          // and package a.b, the files go to /out instead of /out/a/b/.
          if (flat) {
            myTargetDir = System.getProperty("TARGET", DEFAULT_TARGET);
            final String saveTarget = myTargetDir;
            getClassPath(model, i);
            myTargetDir = saveTarget;
          } else {
            getClassPath(model, i);
          }
          System.out.println("  Target Directory: " + myTargetDir);
          System.out.println("           Package: " + mySrcPackage);
          MetaDataGenerator.printView(viewContext, viewName, null, null, constants, descs, data, myTargetDir, myTargetDir, mySrcPackage, null, null);
        } catch (final Global.Error e) {
          // continue with the next view
        }

      }
    } catch (final Exception exc) {
      Global.err("generate", exc);
      throw new IllegalStateException("generate", exc);
    }
    System.out.println("Generation done.");
  }

  /**
   * Returns null for an empty list, so no clause is added. PROJECTS=A,b gives lower(class_path) in
   * (lower('A'),lower('b')), and an empty property gives one entry, lower('').
   */
  private String getProjectTerm(final String[] project) {
    if (project.length == 0) {
      return null;
    }
    final StringBuilder b = new StringBuilder();
    b.append("lower(class_path) in (");
    for (int i = 0; i < project.length; i++) {
      if (i > 0) {
        b.append(",");
      }
      b.append("lower('" + project[i] + "')");
    }
    b.append(")");
    return b.toString();
  }

  /**
   * Builds TARGET plus a trailing separator plus the package as directories. TARGET=/out with
   * package a.b gives /out/a/b/. A null package falls back to the VIEW_PACKAGE variable, default
   * xcnf.viewClassPackage.
   */
  private void getClassPath(final IViewModel model, final int row) {
    mySrcPackage = (String) model.getValueAt(row, mySrcPackageIndex);
    myTargetDir = System.getProperty("TARGET", DEFAULT_TARGET);
    final String sepChar = System.getProperty("file.separator");
    if (!myTargetDir.endsWith(sepChar)) {
      myTargetDir += sepChar;
    }
    if (mySrcPackage == null) {
      final VariableManager vm = viewContext.getInstance(VariableManager.class);
      mySrcPackage = vm.getValue("VIEW_PACKAGE", "xcnf.viewClassPackage");
    }
    myTargetDir += mySrcPackage.replace('.', sepChar.charAt(0)) + sepChar.charAt(0);
  }
}
