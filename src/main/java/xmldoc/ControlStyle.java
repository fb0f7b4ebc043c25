/*
 * An empty public class in the xmldoc package, with no state.
 */
package xmldoc;

public class ControlStyle
{
}
