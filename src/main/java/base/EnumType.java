/*
 * An abstract base with no members, so it adds no state.
 */
package base;

public abstract class EnumType
{
}
