/*
 * Base for Ant tasks that import configuration files. Execution wraps the subclass's
 * importTransactional in one data-source transaction: it commits on success and rolls back on
 * IOException. Subclasses get their input from getResouresToImport, which turns either the file
 * attribute or the includes list into Spring resources through the inherited resourceLoader. The
 * view context and resource loader are set up by BaseXcnfTask.execute before this runs.
 */
package xcnf.xdev.ant;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.tools.ant.BuildException;
import org.springframework.core.io.Resource;

import xcnf.resource.Resources;

public abstract class AbstractImportTask extends BaseXcnfTask {
    /**
     * The configuration file to import
     */
    private String file;

    /**
     * A text-file listing the configuration files to import.
     */
    private String includes;

    /**
     * Runs inside the transaction opened by executeInViewContext; it may use viewContext and
     * should get its inputs from getResouresToImport.
     */
    protected abstract void importTransactional() throws IOException;

    @Override
    protected final void executeInViewContext() throws BuildException {
        // The transaction starts before any import work, so one commit or rollback covers every
        // resource in the list.
        viewContext.getDataSource().beginTransaction();
        try {
            importTransactional();
            viewContext.getDataSource().commit();
        } catch (IOException ioex) {
            // An IOException from any resource undoes all earlier resources of the same run, then
            // fails the build.
            viewContext.getDataSource().rollback();
            throw new BuildException("Import failed!", ioex);
        }
    }

    protected final List<Resource> getResouresToImport() throws IOException {
        // Exactly one of the two attributes must be set; setting both or neither is rejected.
        if ((file == null && includes == null) || (file != null && includes != null)) {
            throw new BuildException("either file or includes attribute required", getLocation());
        } else if (file != null) {
            return ImmutableList.of(resourceLoader.getResource(file));
        } else {
            final Resource includes = resourceLoader.getResource(this.includes);
            // Each line of the includes file is resolved relative to the includes resource itself;
            // for example, includes "conf/list.txt" with a line "a.xml" gives conf/a.xml.
            final List<String> relativeResourceLocations = Resources.readAllLines(includes);
            try {
                return relativeResourceLocations.stream()
                        .map(s -> {
                            try {
                                return includes.createRelative(s);
                            } catch (IOException e) {
                                // The stream lambda cannot throw the checked IOException, so it is
                                // wrapped here and unwrapped below to rethrow the original.
                                throw new UncheckedIOException(e);
                            }
                        })
                        .collect(Collectors.toList());
            } catch (UncheckedIOException e) {
                throw e.getCause();
            }
        }
    }

    public final void setFile(String file) {
        this.file = file;
    }

    public final void setIncludes(String includes) {
        this.includes = includes;
    }

}
