/*
 * Holds one filter field of a view; both methods only store their argument, the select value as
 * the raw string and the parameters unparsed.
 */
package xcnf.basicPackage;

import java.io.Serializable;

/**
 * filter field of a view (selector panel)
 */
public class SelectorDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    public String columnName;
    public int selectorType;
    public String initSelect;
    public String selectorParams;
    public Object selectValue;

    public void loadSelectValue(String value) {
        selectValue = value;
    }

    public void parseParams(String params) {
        selectorParams = params;
    }
}
