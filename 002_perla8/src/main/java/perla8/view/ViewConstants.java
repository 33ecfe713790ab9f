/*
 * Holds one view name as a string constant.
 */
package perla8.view;

public interface ViewConstants {

	String PERLA_PHYSIOGRAFIE_FL_XBIO_VIEW_NAME = "PERLA_PHYSIOGRAFIE_FL_XBIO";

}
