package property;

/**
 * A property whose values are floats. Subclasses set the value as a primitive float.
 *
 *
 * @param <T> The type on which the property exists.
 */
public abstract class FloatProperty<T> extends Property<T, Float> {

  public FloatProperty(String name) {
    super(Float.class, name);
  }

  @Override
  public final void set(T o, Float value) {
    // Unboxes the value, so a null Float throws NullPointerException.
    setFloat(o, value);
  }

  /**
   * Subclasses receive the primitive value here.
   */
  public abstract void setFloat(T object, float value);
}
