/*
 * Declares what a drawing surface provides to its shapes: hit tests, conversion between client
 * anchors and layout rectangles, client, clip and document bounds, grid snapping and textbox
 * painting into a device context.
 */
package drawing.escher;

import app.gfx.DeviceContext;
import app.gfx.Point;
import app.gfx.Rect;
import app.gfx.RectD;

import R.Textbox;

public interface DrawingView
{
	boolean isInDrawingClient(int x, int y);

	ClientAnchor getClientAnchor(ClientAnchor anchor, long left, long top, long right, long bottom);

	ClientAnchor getClientAnchorForEditPaste(ClientAnchor anchor);

	void getCurrentRect(RectD rectLayout);

	void getClientRect(Rect rect);

	void getDrawingClipRect(Rect rect);

	void getDocBounds(RectD rectLayout);

	void getDocBounds(Rect rect);

	boolean isInView(ClientAnchor anchor, int margin, double dRotation);

	void getRect(ClientAnchor anchor, RectD rect);

	void snapToGrid(Point pt);

	void snapToGrid(Rect rc);

	void paintTextbox(DeviceContext dc, Textbox tb, Rect rc);
}
