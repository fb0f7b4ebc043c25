/*
 * An abstract class with no members, so subclasses inherit nothing.
 */
package db.filter;

public abstract class FormulaContextBase
{
}
