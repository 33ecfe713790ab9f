/*
 * Command-line tool that selects XViewFrame rows by the SELECT, DESELECT and WHERE system
 * properties and passes every selected row to CmdPanelView.generateIxInit. That call takes its
 * paths and packages from VariableManager. main exits with NORMAL or FAULT; doGenerate runs init,
 * connect and generate, and always ends with destroy.
 */
package xcnf.xdev.main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.mainPackage.AbstractMain;
import xcnf.mainPackage.VariableManager;
import xcnf.xdev.view.CmdPanelView;

public final class MainIxInitGenerate extends AbstractMain {

  private static final Logger LOGGER = LoggerFactory.getLogger(MainIxInitGenerate.class);

  private static final String DEFAULT_SELECT = "%";

  public static void main(final String[] args) {
    Global.ExitType exitType = Global.ExitType.FAULT;
    try {
      new MainIxInitGenerate().doGenerate();
      exitType = Global.ExitType.NORMAL;
    } catch (final Exception e) {
      LOGGER.error("Can't generate index file.", e);
    } finally {
      System.exit(exitType.getStatusCode());
    }
  }

  public void doGenerate() throws Exception {
    Global.suppressErrMsg = true;
    try {
      init();
      connect();
      generate();
    } finally {
      destroy();
    }
  }

  protected void generate() {
    final ViewModelGenerator vmg = ViewModelGenerator.generator(viewContext);
    vmg.viewName("XViewFrame");
    final String select = System.getProperty("SELECT");
    final String deselect = System.getProperty("DESELECT");
    final String where = System.getProperty("WHERE");
    boolean added = false;
    if (where != null) {
      vmg.andWhere(where);
      added = true;
    }
    if (deselect != null) {
      vmg.andWhere("view_name not like '" + deselect + "'");
      added = true;
    }
    // SELECT applies when given; otherwise "%" applies only if neither WHERE nor DESELECT added a
    // clause. So with no properties every view matches.
    if ((select != null) || !added) {
      vmg.andWhere("view_name like '" + (select != null ? select : DEFAULT_SELECT) + "'");
    }
    IViewModel model = null;
    try {
      model = vmg.generateViewModel();
      final int rows = model.getRowCount();
      // Indexes 0 to rows-1, so every row the query returned is passed on.
      final int[] selected = new int[rows];
      for (int i = 0; i < rows; i++) {
        selected[i] = i;
      }
      try {
        final VariableManager vm = viewContext.getInstance(VariableManager.class);
        // VIEW_PATH gets a trailing "/"; IX_PATH is passed unchanged.
        final String path = vm.getValue("VIEW_PATH") + "/";
        final String ixPath = vm.getValue("IX_PATH");
        final String pack = vm.getValue("INDEX_PACKAGE");
        final String ixPack = vm.getValue("IX_PACKAGE");
        CmdPanelView.generateIxInit(path, ixPath, pack, ixPack, viewContext, model, selected, false);
      } catch (final Exception exc) {
        Global.err("can't generate index", exc);
        throw new IllegalStateException("can't generate index", exc);
      }
    } catch (final IllegalStateException exc) {
      // already reported above
      throw exc;
    } catch (final Exception exc) {
      // Reached only for failures outside the index step, such as building the model. The index
      // step's IllegalStateException is rethrown unchanged above, so it is not reported twice.
      Global.err("generate", exc);
      throw new IllegalStateException("generate", exc);
    }
  }
}
