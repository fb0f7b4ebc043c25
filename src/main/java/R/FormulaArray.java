/*
 * An empty class: it declares no fields, no methods and no supertype.
 */
package R;

public class FormulaArray
{
}
