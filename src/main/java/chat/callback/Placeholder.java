/*
 * Declares an empty class in the callback package with no fields or behavior.
 */
package chat.callback;

public class Placeholder {
}
