package swing;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics;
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
		throw new UnsupportedOperationException("#10");
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}

	/** Lays out the view and the components on it for the size of the container. */
	public void doLayout()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Paints the view on g. */
	public void paint(Graphics g)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Paints the selection over the components that lie on the view. */
	public void paintSelections(Graphics g)
	{
		throw new UnsupportedOperationException("#10");
	}

	public String getToolTipText()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The tooltip for the place of evt, such as the target of a hyperlink. */
	public String getToolTipText(MouseEvent evt)
	{
		throw new UnsupportedOperationException("#10");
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
	/** A device context that draws on g. */
	public app.gfx.DeviceContext getDC(java.awt.Graphics g)
	{
		throw new UnsupportedOperationException("#10");
	}

	public void release(app.gfx.DeviceContext dc)
	{
		throw new UnsupportedOperationException("#10");
	}
}
