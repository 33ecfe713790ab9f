/*
 * Lets Stream.parse(int) read a Spring Resource, such as a file or a class-path entry, decoded as
 * UTF-8. The resource description serves as the source name, and openReader is the only step that
 * changes.
 */
package xcnf.parserPackage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.Resource;

/**
 * A Stream whose parse(int) reads a resource (a file or a class-path entry).
 */
public class ResourceStream extends Stream {

    private final Resource resource;

    private ResourceStream(Resource resource) {
        super(resource.getDescription());
        this.resource = resource;
    }

    public static ResourceStream of(Resource resource) {
        return new ResourceStream(resource);
    }

    @Override
    protected Reader openReader() throws IOException {
        return new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8);
    }
}
