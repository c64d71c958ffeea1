package async;

/*
 * Base class for runnable tasks.
 */
public abstract class Task<T> implements Runnable {
}
