package data.packages;

/**
 * A divider row in a mixed list (e.g. between favourites and the other contacts); the adapter
 * draws it as a divider line.
 */
public class DividerItem {
}
