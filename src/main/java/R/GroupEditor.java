/*
 * An interface that declares no methods, so implementing it adds no code.
 */
package R;

public interface GroupEditor
{
}
