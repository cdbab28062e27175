package property;

/**
 * An implementation of {@link Property} to be used specifically with fields of type
 * {@code int}.
 *
 * @param <T> The class on which the Property is declared.
 */
public abstract class IntegerProperty<T> extends Property<T, Integer> {
	
    /**
     * Fixes the value type to Integer.class; subclasses provide only the name and their accessors.
     */
    public IntegerProperty(String name) {
        super(Integer.class, name);
    }

    /**
     * The unboxed value is boxed again, so this call resolves to this same method.
     */
    @Override
	public final void set(T object, Integer value) {
        set(object, value.intValue());
    }
}
