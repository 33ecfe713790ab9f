/*
 * Common driver for Ant tasks that need an XCNF view context. execute checks the connection
 * attributes and publishes them as JVM system properties. It then builds a class loader from the
 * nested classpath, installs it as the thread context loader and wraps it in a composite resource
 * loader. It configures the XCNF settings if needed, obtains the default view context, runs the
 * subclass hook executeInViewContext, and destroys the context afterwards. Any exception from the
 * hook fails the build as a BuildException. Subclasses can use getAccessibleResourceFileName to
 * get a real file path for a resource, whether it lives on disk or on the classpath.
 */
package xcnf.xdev.ant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.FileCopyUtils;

import xcnf.app.XCNFSettings;
import xcnf.app.XCNFSettingsConfigurator;
import xcnf.basicPackage.ViewContext;
import xcnf.mainPackage.AbstractMain;
import xcnf.resource.CompositeResourceLoader;

public abstract class BaseXcnfTask extends Task {
    private String driver;
    private String url;
    private String username;
    private String password;
    private String appId;
    private Path classpath;
    /**
     * Built from the nested classpath on each execute; its parent is this task's own loader.
     */
    private AntClassLoader classLoader;
    /**
     * Set in execute before the hook runs; resolves both file-system locations and classpath
     * patterns.
     */
    protected ResourceLoader resourceLoader;
    /**
     * Only non-null while execute runs the hook; destroy clears it.
     */
    protected ViewContext viewContext;

    /**
     * Called with viewContext and resourceLoader already initialised; checked and unchecked
     * exceptions alike become a BuildException in execute.
     */
    protected abstract void executeInViewContext() throws Exception;

    @Override
    public final void execute() throws BuildException {
        if (driver == null) {
            // This default refers to the property; it is passed through replaceProperties
            // below, so an Ant property of that name supplies the actual driver.
            driver = "${xcnf.jdbc.driver}";
        }
        // url, username and password have no defaults; driver and appId do.
        if (url == null) {
            throw new BuildException("url attribute required", getLocation());
        }
        if (username == null) {
            throw new BuildException("username attribute required", getLocation());
        }
        if (password == null) {
            throw new BuildException("password attribute required", getLocation());
        }

        // replaceProperties expands ${...} references to Ant properties; the results are JVM-wide,
        // so later tasks in the same build see them unless they set their own.
        System.setProperty("xcnf.jdbc.driver", getProject().replaceProperties(driver));
        System.setProperty("xcnf.jdbc.url", getProject().replaceProperties(url));
        System.setProperty("xcnf.jdbc.user", getProject().replaceProperties(username));
        System.setProperty("xcnf.jdbc.password", getProject().replaceProperties(password));
        // A missing appId is published as "0".
        System.setProperty("xcnf.application", getProject().replaceProperties(appId == null ? "0" : appId));

        classLoader = getProject().createClassLoader(classpath);
        // The task's own loader is the parent, so classes of this module stay visible alongside
        // the classpath entries.
        classLoader.setParent(getClass().getClassLoader());
        // Code that looks up classes or resources through the thread context loader then also
        // searches the task classpath.
        classLoader.setThreadContextLoader();
        resourceLoader = createResourceLoader(classLoader);

        // Settings are configured only when not already configured, so a second task in the same
        // JVM reuses them.
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }

        try {
            // Created only after the system properties, class loader and settings above are in
            // place.
            viewContext = AbstractMain.supplyDefaultViewContext();
            executeInViewContext();
        } catch (Exception ex) {
            throw new BuildException(ex);
        } finally {
            // Runs on success and on failure, so the view context is released either way.
            destroy();
        }
    }

    private static ResourceLoader createResourceLoader(final ClassLoader classLoader) {
        final ResourceLoader fileSystemResourceLoader = new FileSystemResourceLoader();
        final ResourceLoader classLoaderResourceLoader = new PathMatchingResourcePatternResolver(classLoader);
        return new CompositeResourceLoader(fileSystemResourceLoader, classLoaderResourceLoader);
    }

    /**
     * Safe to call more than once: the field is nulled, so a second call does nothing.
     */
    void destroy() {
        if (viewContext != null) {
            viewContext.destroy();
            viewContext = null;
        }
    }

    /**
     * For a file-system resource the location is returned unchanged. Any other resource, such as a
     * classpath entry, is copied to a new temporary file, and that file's canonical path is
     * returned. A missing resource raises IOException.
     */
    protected String getAccessibleResourceFileName(final String location) throws IOException  {
        Resource resource = getResource(location);
        if (resource instanceof FileSystemResource) {
            return location;
        }

        // A fixed prefix: the location may hold separators or be shorter than the three characters
        // File.createTempFile requires.
        File intermediateFileLocation = File.createTempFile("xcnf", null);
        // The copy is kept until the JVM exits, so callers can still read it after this method
        // returns.
        intermediateFileLocation.deleteOnExit();
        try (final InputStream in = resource.getInputStream()) {
            try (final OutputStream out = new BufferedOutputStream(new FileOutputStream(intermediateFileLocation))) {
                FileCopyUtils.copy(in, out);
            }
        }
        return intermediateFileLocation.getCanonicalPath();
    }

    /**
     * A null result and a non-existent resource are both reported as the same IOException.
     */
    private Resource getResource(String location) throws IOException {
        Resource resource = resourceLoader.getResource(location);
        if (resource == null || !resource.exists()) {
            throw new IOException("Resource not found: " + location);
        }
        return resource;
    }

    public final void setDriver(String driver) {
        this.driver = driver;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Handles Ant's nested classpath element: the first call creates the root path, and every call
     * adds and returns a new nested path for Ant to fill.
     */
    public Path createClasspath() {
        if (classpath == null) {
            classpath = new Path(getProject());
        }
        return classpath.createPath();
    }

    /**
     * The classpathref attribute is added as one more nested path that refers to the given
     * reference.
     */
    public void setClasspathRef(Reference r) {
        createClasspath().setRefid(r);
    }
}
