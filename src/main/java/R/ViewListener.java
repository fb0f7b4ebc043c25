/*
 * Callbacks a listener implements to be told of a show at x, y, or a cancel.
 */
package R;

public interface ViewListener
{
	void onCancel();

	void onShow(int x, int y);
}
