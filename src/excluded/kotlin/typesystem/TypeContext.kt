/*
 * Marker interface extending TypeSystemContextBase without adding any members of its own.
 */
package typesystem

interface TypeContext : TypeSystemContextBase
