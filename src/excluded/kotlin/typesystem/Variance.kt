/*
 * Three variance kinds, whose toString gives each one's presentation text.
 */
package typesystem

@Suppress("unused")
enum class Variance(private val presentation: String) {
    IN("in"),
    OUT("out"),
    INV("");

    override fun toString() = presentation
}
