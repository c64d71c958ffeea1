package property;

/**
 * A class that allows simple introspection of a property that can be set on some objects.
 *
 *
 * @param <T> The class on which the Property is declared.
 * @param <V> The type of the property.
 */
public abstract class Property<T, V> {

  private final String name;

  private final Class<V> valueType;

  /**
   * valueType is kept for introspection; name is used in error messages.
   */
  public Property(Class<V> valueType, String name) {
    this.name = name;
    this.valueType = valueType;
  }

  public String getName() {
    return name;
  }

  /**
   * By default the property is read-only; subclasses override set to allow writes.
   */
  public void set(T object, V value) {
    throw new UnsupportedOperationException("Property " + getName() + " is read-only");
  }

  public abstract V get(T object);

}
