/*
 * Declares an empty public class in package R with no fields or methods.
 */
package R;

public class PivotSource
{
}
