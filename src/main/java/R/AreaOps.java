/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package R;

public interface AreaOps
{
}
