package transform;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.util.Arrays;
import java.util.Collection;

/**
 * Runs each transformation in order, feeding each result into the next. At least one
 * transformation is required.
 */
public class MultiTransformation<T> implements Transformation<T> {

    private final Collection<? extends Transformation<T>> transformations;
    private String cachedId;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformationArgs) {
        // Rejecting an empty list means the loop in transform always runs at least once, and getId is
        // never built from nothing.
        if (transformationArgs.length < 1) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        this.transformations = Arrays.asList(transformationArgs);
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int request_width, int request_height) {
        Resource<T> previous = resource;
        for (Transformation<T> transformation : transformations) {
            Resource<T> transformed = transformation.transform(previous, request_width, request_height);
            // release intermediate results that are neither the input nor the new output
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.recycle();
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
            for (Transformation<T> transformation : transformations) {
                result.append(transformation.getId());
            }
            cachedId = result.toString();
        }
        return cachedId;
    }
}
