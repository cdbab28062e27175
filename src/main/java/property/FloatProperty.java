/*
 * Property for float fields: set unboxes the Float and forwards it to setValue, which subclasses
 * implement.
 */
package property;

public abstract class FloatProperty<T> extends Property<T, Float> {
    public abstract void setValue(T object, float value);
    public FloatProperty(String name) {
        super(Float.class, name);
    }
   
    @Override
	public final void set(T object, Float value) {
    	setValue(object, value);
    }
}
