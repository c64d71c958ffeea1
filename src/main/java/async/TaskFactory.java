package async;

/**
 * Creates tasks.
 *
 */
public interface TaskFactory {

  /**
   * Create a new task from the given arguments.
   *
   * @param tag a generic tag for the {@link Task}.
   * @param run the target of the task.
   */
  <T> Task<T> create(String tag, T run);
}
