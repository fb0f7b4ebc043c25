/*
 * Declares no members; ListModelBase keeps one instance for its link formula and one for its range
 * formula.
 */
package R;

public class FormulaContainer
{
}
