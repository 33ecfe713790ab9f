/*
 * Static helpers for reading Spring resources; the class is not instantiable.
 */
package xcnf.resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.core.io.Resource;

/**
 * reading of spring resources
 */
public final class Resources {
    private Resources() {
    }

    /** @return the lines of the UTF-8 text resource */
    public static List<String> readAllLines(Resource resource) throws IOException {
        // Try-with-resources closes the reader and its stream, even when reading fails; an empty
        // resource gives an empty list.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.getInputStream(),
                StandardCharsets.UTF_8))) {
            return reader.lines().collect(Collectors.toList());
        }
    }
}
