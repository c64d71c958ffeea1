/*
 * Marker interface that adds no members to TypeConstructor, only the type relation.
 */
package typesystem

interface TypeConstructorBase : TypeConstructor
