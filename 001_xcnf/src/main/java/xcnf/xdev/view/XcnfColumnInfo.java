package xcnf.xdev.view;

import xcnf.basicPackage.ViewMetaDataAdapter;

/**
 * provides projection element constants for the column metadata
 */
public final class XcnfColumnInfo extends ViewMetaDataAdapter {
  /**
   * {@value}
   */
  public static final int VIEW_NAME = 0;
  /**
   * {@value}
   */
  public static final int COLUMN_NAME = 1;
  /**
   * {@value}
   */
  public static final int EDITOR_TYPE = 2;
  /**
   * {@value}
   */
  public static final int EDITOR_PARAMS = 3;
}
