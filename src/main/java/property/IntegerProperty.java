package property;

/**
 * An implementation of {@link Property} to be used specifically with fields of type
 * {@code int}.
 *
 * @param <T> The class on which the Property is declared.
 */
public abstract class IntegerProperty<T> extends Property<T, Integer> {
    public abstract void setValue(T object, int value);
	
    /**
     * Fixes the value type to Integer.class; subclasses provide only the name and their accessors.
     */
    public IntegerProperty(String name) {
        super(Integer.class, name);
    }

    /**
     * Unboxes for setValue, so a null Integer throws NullPointerException.
     */
    @Override
	public final void set(T object, Integer value) {
        setValue(object, value.intValue());
    }
}
