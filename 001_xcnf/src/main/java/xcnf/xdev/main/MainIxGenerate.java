/*
 * Command-line tool that merges several Java sources into one common index file with IxGenerate.
 * args[0] is the output path and the other arguments are inputs; ".java" is added where missing.
 * init registers a predefined XCNF_IX ViewGenDesc before the base initialization, and main maps
 * success or failure to the exit status.
 */
package xcnf.xdev.main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.ViewGenDesc;
import xcnf.basicPackage.ViewGenDescManagerBuilder;
import xcnf.mainPackage.AbstractMain;
import xcnf.utilsPackage.Utilities;
import xcnf.xdev.view.IxGenerate;

public final class MainIxGenerate extends AbstractMain {

  private static final Logger LOGGER = LoggerFactory.getLogger(MainIxGenerate.class);

  public static void main(final String[] args) {
    Global.ExitType exitType = Global.ExitType.FAULT;
    try {
      new MainIxGenerate().doGenerate(args);
      exitType = Global.ExitType.NORMAL;
    } catch (final Exception e) {
      LOGGER.error("Can't generate common index file.", e);
    } finally {
      System.exit(exitType.getStatusCode());
    }
  }

  @Override
  protected void init() {
    final ViewGenDesc vgd = new ViewGenDesc("XCNF_IX", "xcnf.viewClassPackage", true, false, true);
    // Registered before super.init so the base initialization already sees it.
    ViewGenDescManagerBuilder.setPredefined(new ViewGenDesc[] { vgd });
    super.init();
  }

  public void doGenerate(final String[] args) throws Exception {
    Global.suppressErrMsg = true;
    try {
      init();
      connect();
      generate(args);
    } finally {
      destroy();
    }
    // Reached only on success. generate rewrote the input arguments in place, so they print with
    // ".java" added, while args[0] prints as given.
    System.out.println("Common index file created to: " + args[0]);
    for (int i = 1; i < args.length; i++) {
      System.out.println("  from: " + args[i]);
    }
  }

  private void generate(final String[] args) throws Exception {
    String outputPath = args[0];
    if (!outputPath.endsWith(".java")) {
      outputPath += ".java";
    }
    final IxGenerate ig = new IxGenerate(viewContext);
    for (int i = 1; i < args.length; i++) {
      if (!args[i].endsWith(".java")) {
        args[i] += ".java";
      }
      ig.addInputFilePath(args[i]);
    }
    // The package of the generated file is derived from the output path.
    ig.setPackage(Utilities.getPackage(outputPath));
    ig.setOutputFilePath(outputPath);
    ig.generate();
    ig.printOutput();
  }
}
