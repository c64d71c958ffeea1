package app.callbacks;

/**
 * Reports the index of the page that became selected.
 */
public interface PageListener {
    void onPageSelected2(int index);
}
