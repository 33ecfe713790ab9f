package xcnf.xfilterPackage;

/**
 * one quick filter of a filter panel: a selector of the filter model with its value
 */
public abstract class AbstractFilter {

    /** index of the selector in the filter model */
    protected int selector = -1;

    /** @return the value the filter selects, null if it selects nothing */
    public abstract Object getValue();

    /** clears the filter */
    public abstract void clear();
}
