package xcnf.xml.xde.export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tree of the links that an export follows: the root names the export, each child names a link
 * (XCNF_LINK.LINK_NAME) of the view of its parent.
 */
public class ExportConfig {

    private final String name;
    private final List<ExportConfig> links = new ArrayList<>();

    public ExportConfig(String name) {
        this.name = name;
    }

    public ExportConfig addLinks(ExportConfig... children) {
        // Children are appended in the given order and followed in that order; a name given twice
        // is followed twice.
        links.addAll(Arrays.asList(children));
        return this;
    }

    String getName() {
        return name;
    }

    List<ExportConfig> getLinks() {
        // The live list, so changes by a caller change the tree.
        return links;
    }
}
