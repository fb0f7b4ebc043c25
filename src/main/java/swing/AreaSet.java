package swing;

import app.gfx.DeviceContext;
import app.gfx.Rect;
import device.DevicePanel;
import render.ImageDeviceContext;
import ui.RichText;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * The device of a view on Swing: it paints the view into the container that hosts it and passes
 * the container's input on to the controller.
 */
public abstract class AreaSet extends device.DeviceAdapter
{
	/** The container that the device paints on. */
	protected Container host;
	/** Whether text is drawn antialiased. */
	public boolean m_bTextAntialiasing;
	private boolean destroyed;

	/** Puts the device on host. */
	public void setContainer(Container host)
	{
		this.host = host;
	}

	public Container getContainer()
	{
		return host;
	}

	/** Takes the lock of the books shown, which painting and editing hold. */
	public void getLock()
	{
		getGroup().getLock();
	}

	public void releaseLock()
	{
		getGroup().releaseLock();
	}

	/** Frees the view and what the device holds. */
	public void destroy()
	{
		destroyed = true;
		getView().destroy();
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}

	/** Lays out the view and the components on it for the size of the container. */
	public void doLayout()
	{
		if (getView() instanceof RichText)
		{
			getLock();
			try
			{
				((RichText) getView()).onResize();
			}
			finally
			{
				releaseLock();
			}
		}
	}

	/** Paints the view on g. */
	public void paint(Graphics g)
	{
		Rectangle clip = clipOf(g);
		DeviceContext dc = getDC(g);
		try
		{
			getView().paint(dc, clip.x, clip.y, clip.width, clip.height);
		}
		finally
		{
			release(dc);
		}
	}

	/**
	 * Paints the selection over the components that lie on the view: the overlays, such as the
	 * drawing layer with its selected shapes, come after the components.
	 */
	public void paintSelections(Graphics g)
	{
		if (getView() instanceof RichText)
		{
			Rectangle clip = clipOf(g);
			DeviceContext dc = getDC(g);
			try
			{
				((RichText) getView()).paintOverlays(dc, null, new Rect(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height));
			}
			finally
			{
				release(dc);
			}
		}
	}

	/** The part of the container that g paints, all of it when g does not clip. */
	private Rectangle clipOf(Graphics g)
	{
		Rectangle clip = g.getClipBounds();
		return clip != null ? clip : new Rectangle(0, 0, host.getWidth(), host.getHeight());
	}

	public String getToolTipText()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The tooltip for the place of evt, such as the target of a hyperlink. */
	public String getToolTipText(MouseEvent evt)
	{
		if (!(getView() instanceof R.SheetView2))
			return null;
		R.SheetView2 view = (R.SheetView2) getView();
		getLock();
		try
		{
			int x = evt.getX();
			int y = evt.getY();
			return view.getPane(x, y) >= 0 && view.isHyperlink(x, y) ? view.getHyperlinkToolTipText() : null;
		}
		finally
		{
			releaseLock();
		}
	}

	/** Selects the text from ipa to ipb of line line in the text area being edited. */
	public void setSelLine(int line, int ipa, int ipb)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether this thread may open dialogs: only the event dispatch thread may. */
	protected boolean checkSafeThread()
	{
		return SwingUtilities.isEventDispatchThread();
	}

	/** Shows dialog and returns when it is closed. */
	protected void doModal(Dialog dialog)
	{
		dialog.setModal(true);
		dialog.setVisible(true);
	}
	/** A device context that draws on g; give it back through release. */
	public DeviceContext getDC(Graphics g)
	{
		ImageDeviceContext dc = new ImageDeviceContext();
		dc.init(null, g.create(), this, false, getGroup());
		dc.setTextRotate(true);
		if (m_bTextAntialiasing)
			((Graphics2D) dc.getGraphics()).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return dc;
	}

	public DeviceContext getDC()
	{
		Graphics g = host.getGraphics();
		if (g == null)
			return null;
		try
		{
			return getDC(g);
		}
		finally
		{
			g.dispose();
		}
	}

	public boolean isShowing()
	{
		return host.isShowing();
	}

	public void release(DeviceContext dc)
	{
		((Graphics) dc.getGraphics()).dispose();
		dc.dispose();
	}

	public void invalidate()
	{
		host.repaint();
	}

	public void invalidate(int x, int y, int width, int height)
	{
		host.repaint(x, y, width, height);
	}

	public boolean isFocus()
	{
		return ((DevicePanel) host).isFocus();
	}

	public int getWidth()
	{
		return host.getWidth();
	}

	public int getHeight()
	{
		return host.getHeight();
	}
}
