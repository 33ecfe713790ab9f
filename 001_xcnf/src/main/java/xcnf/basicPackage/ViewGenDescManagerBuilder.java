package xcnf.basicPackage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * holds the views that a program generates meta data classes for in any case
 */
public final class ViewGenDescManagerBuilder {

    /**
     * Empty until set and never null.
     */
    private static List<ViewGenDesc> predefined = Collections.emptyList();

    private ViewGenDescManagerBuilder() {
    }

    public static void setPredefined(ViewGenDesc[] descs) {
        // Cloned, so later changes to the caller's array don't reach the returned list.
        predefined = Arrays.asList(descs.clone());
    }

    public static List<ViewGenDesc> getPredefined() {
        return predefined;
    }
}
