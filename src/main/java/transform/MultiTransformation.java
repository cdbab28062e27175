package transform;

import transform.g_2;
import d3.l_2;

import java.util.Arrays;
import java.util.Collection;

/**
 * Runs each transformation in order, feeding each result into the next. At least one
 * transformation is required.
 */
public class MultiTransformation<T> implements g_2<T> {

    private final Collection<? extends g_2<T>> transformations;
    private String cachedId;

    @SafeVarargs
    public MultiTransformation(g_2<T>... transformationArgs) {
        // Rejecting an empty list means the loop in a always runs at least once, and getId is
        // never built from nothing.
        if (transformationArgs.length < 1) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        this.transformations = Arrays.asList(transformationArgs);
    }

    @Override
    public l_2<T> a(l_2<T> resource, int request_width, int request_height) {
        l_2<T> previous = resource;
        for (g_2<T> transformation : transformations) {
            l_2<T> transformed = transformation.a(previous, request_width, request_height);
            // release intermediate results that are neither the input nor the new output
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.a();
            }
            previous = transformed;
        }
        return previous;
    }

    @Override
    public String getId() {
        // Built once and then reused, since the list is fixed after construction. Example: ids "A"
        // then "B" give "AB".
        if (cachedId == null) {
            StringBuilder result = new StringBuilder();
            for (g_2<T> transformation : transformations) {
                result.append(transformation.getId());
            }
            cachedId = result.toString();
        }
        return cachedId;
    }
}
