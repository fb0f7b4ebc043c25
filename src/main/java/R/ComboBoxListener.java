/*
 * Gives ViewListener a type of its own, adding no methods.
 */
package R;

public interface ComboBoxListener extends ViewListener
{
}
