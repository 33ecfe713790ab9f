/*
 * Returns the first existing resource in delegate order; if none exists, it returns what the first
 * delegate gives. The class loader comes from the first delegate that has one.
 */
package xcnf.resource;

import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * asks its loaders in turn: the first resource that exists, else the one of the first loader
 */
public class CompositeResourceLoader implements ResourceLoader {
    private final ResourceLoader[] delegates;

    public CompositeResourceLoader(ResourceLoader... delegates) {
        // The array is copied, so later changes to the caller's array do not change the delegates.
        this.delegates = delegates.clone();
    }

    @Override
    public Resource getResource(String location) {
        for (ResourceLoader delegate : delegates) {
            Resource resource = delegate.getResource(location);
            if (resource.exists()) {
                return resource;
            }
        }
        // The first delegate is asked again; with no delegates at all this index fails.
        return delegates[0].getResource(location);
    }

    @Override
    public ClassLoader getClassLoader() {
        for (ResourceLoader delegate : delegates) {
            if (delegate.getClassLoader() != null) {
                return delegate.getClassLoader();
            }
        }
        return null;
    }
}
