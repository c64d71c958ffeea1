/*
 * Contract for deciding whether two nullable simple type markers are equal.
 */
package typesystem

interface TypeEqualityChecker {
    fun areEqual(a: SimpleTypeMarker?, b: SimpleTypeMarker?): Boolean
}
