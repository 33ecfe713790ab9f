package xcnf.basicPackage;

/**
 * base class of the generated meta data classes of a view that carry its descriptions too
 * (XCNF_VIEW.GENERATE_DESCS, written by xcnf.xdev.gen.MetaDataGenerator): the generated
 * constructor fills these fields
 */
public abstract class AbstractViewMetaData extends ViewMetaDataAdapter {

    /** the view description with its column descriptions */
    protected ViewDesc vd;
    /** the access profiles of the view */
    protected AccessProfile[] ap;
    /** the additional column descriptions */
    protected AbstractColumnDesc[] add;
    /** the detail links */
    protected LinkDesc[] ld;
    /** the rows of the mask tabs (FILTER_VALUE 1) */
    protected int tabDataSize1;
    /**
     * Rows for FILTER_VALUE 1; the generated constructor sets them together with tabDataSize1.
     */
    protected Object[][] tabData1;
    /** the rows of the tabs with FILTER_VALUE 2 */
    protected int tabDataSize2;
    /**
     * Rows for FILTER_VALUE 2; the generated constructor sets them together with tabDataSize2.
     */
    protected Object[][] tabData2;
    /** the extension of the file beside the class that holds the rows (GENERATE_DATA) */
    protected String dataFileExt;
}
