package property;

/**
 * This class defines a property (field) that can be set and retrieved. 
 * A Property is read-only if there is no setter defined for it. 
 *
 * @param <T> The class on which the Property is declared.
 * @param <V> The type of the property.
 */
public abstract class Property<T, V> {
    private final String name;
    private final Class<V> type;

    /**
     * Neither argument is checked; name is used as-is in the read-only error.
     */
    public Property(Class<V> type, String name) {
        this.name = name;
        this.type = type;
    }

    /**
     * Must be implemented by every property; only set() has a default.
     */
    public abstract V get(T object);
    
    /**
     * This method sets the specified value on the specified target object for this Property.
     *
     * @param object The target object on which the value is set.
     * @param value The value to which the Property is to be set.
     */
    
    public void set(T object, V value) {
        // Default makes the property read-only; subclasses override set() to make it writable.
        throw new UnsupportedOperationException("Property " + getName() + " is read-only");
    }
    
    /**
     * This method returns the name of the property represented by this object.
     * 
     */
    
    public String getName() {
        return name;
    }
}
