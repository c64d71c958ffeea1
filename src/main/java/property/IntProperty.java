package property;

/**
 * A property whose values are integers.
 *
 *
 * @param <T> The type on which the property exists.
 */
public abstract class IntProperty<T> extends Property<T, Integer> {

  public IntProperty(String name) {
    super(Integer.class, name);
  }

  public abstract void setValue(T object, int value);

  /**
   * Final, so subclasses cannot override the boxed setter.
   */
  @Override
  public final void set(T object, Integer value) {
    setValue(object, value.intValue());
  }

}
