/*
 * An interface that declares no methods for an implementing class to supply.
 */
package R;

public interface Identified
{
}
