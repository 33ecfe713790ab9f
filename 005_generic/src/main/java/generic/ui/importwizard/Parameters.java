/*
 * Holds the property keys, single-letter code values and defaults that the import wizard panels
 * read from and write into the wizard's shared Properties object, grouped by the panel that uses
 * them. The private constructor keeps the class from being instantiated.
 */
package generic.ui.importwizard;

import java.io.InputStreamReader;

/**
 * Zusammenfassugunge einiger generischer Konstanten zur Konfiguration des ImportWizards
 */
public final class Parameters {
  private Parameters() {
  }

  /**
   * Parameter für {@link generic.ui.importwizard.FileChooserWizardPanel}
   */
  public static final String FILE_NAME_PROPERTY = "file.name";
  protected static final String FILE_NAME_DEFAULT = "";

  /**
   * Parameter für {@link generic.ui.importwizard.FormatChooserWizardPanel}
   */
  public static final String FORMAT_PROPERTY = "format";
  /**
   * These codes are stored as the value of FORMAT_PROPERTY, and FORMAT_DEFAULT points to
   * FORMAT_NONE.
   */
  public static final String FORMAT_NONE = "N";
  public static final String FORMAT_SEPARATED = "S";
  public static final String FORMAT_FIXED = "F";
  public static final String FORMAT_REGULAR = "R";
  public static final String FORMAT_DEFAULT = FORMAT_NONE;
  public static final String START_LINE = "start.line";
  /**
   * Both start positions default to 1, autoboxed to Integer behind the Number type.
   */
  public static final Number START_LINE_DEFAULT = 1;
  public static final String START_CHAR = "start.char";
  public static final Number START_CHAR_DEFAULT = 1;
  public static final String CHARENC_PROPERTY = "charenc";
  /**
   * Computed once when the class is initialised: a reader over System.in made without a charset
   * uses the platform default charset, and getEncoding returns that charset's historical name.
   */
  public static final String CHARENC_DEFAULT = new InputStreamReader(System.in).getEncoding();
  public static final String HEADER_ROW_PROPERTY = "header";
  /**
   * Boolean defaults are objects, so callers that write them into Properties must convert them
   * with toString, as ReadWizardPanel does with TARGET_FORMAT_DEFAULT.
   */
  public static final Boolean HEADER_ROW_DEFAULT = Boolean.FALSE;

  public static final String COMMENT_INDICATORS_PROPERTY = "comments";
  public static final String COMMENTS_INDICATORS_DEFAULT = "";

  public static final String CSV_PROPERTY = "csv";
  public static final String CSV_EXCEL_PROPERTY = "csv.excel";
  public static final Boolean CSV_EXCEL_DEFAULT = Boolean.FALSE;
  public static final String CSV_DELIMS_PROPERTY = "csv.delims";
  public static final String CSV_DELIMS_DEFAULT = "\t";
  public static final String CSV_QUOTES_PROPERTY = "csv.quotes";
  public static final String CSV_QUOTES_DEFAULT = "\"";

  public static final String WIDTHS_PROPERTY = "widths";
  public static final Number WIDTHS_DEFAULT = 1000;
  public static final String REGEX_PROPERTY = "regex";
  /**
   * In multiline mode ^ and $ match at every line break, so each whole line is one match with the
   * line as group 1.
   */
  public static final String REGEX_DEFAULT = "(?m)^(.*)$";

  /**
   * Parameter für {@link generic.ui.importwizard.ExpandWizardPanel}
   */
  protected static final String EXPAND_PROPERTY = "expand";

  /**
   * Parameter für {@link generic.ui.importwizard.TypeWizardPanel}
   */
  protected static final String TYPE_PROPERTY = "type";
  /**
   * The same letters also appear among the format and transform codes, so a code has meaning only
   * together with its property key.
   */
  protected static final String TYPE_STANDARD = "S";
  protected static final String TYPE_NUMERIC = "N";
  protected static final String TYPE_DATE = "D";
  protected static final String TYPE_DEFAULT = TYPE_STANDARD;

  /**
   * Parameter für {@link TransformWizardPanel}
   */
  protected static final String TRANSFORM_PROPERTY = "transform";
  protected static final String TRANSFORM_NONE = "N";
  protected static final String TRANSFORM_EXPRESSION = "E";
  protected static final String TRANSFORM_DICTIONARY = "D";
  protected static final String TRANSFORM_DEFAULT = TRANSFORM_NONE;

  /**
   * Parameter für {@link MultiFieldAssignmentWizardPanel}
   */
  public static final String MAPPINGS_PROPERTY = "mappings";

  /**
   * Parameter für {@link ReadWizardPanel}
   */
  protected static final String TARGET_FORMAT_PROPERTY = "target";
  /**
   * TRUE makes ReadWizardPanel preview the transformed target data whenever the properties hold no
   * value for TARGET_FORMAT_PROPERTY.
   */
  protected static final Boolean TARGET_FORMAT_DEFAULT = Boolean.TRUE;
}
