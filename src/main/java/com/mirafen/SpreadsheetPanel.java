package com.mirafen;

import M.ClientController;
import device.DeviceAdapter;
import client.UndoAction;
import client.ViewBase;

import core.BookUndoAction;
import R.Workbook;

import device.DevicePanel;

import app.gfx.Bounds;
import app.gfx.Palette;

import swing.AreaSet;
import swing.DragDropEvent;
import swing.DragDropListener;
import swing.DragDropListenerList;
import swing.DragDropPanel;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Swing panel that draws a spreadsheet through an AreaSet adapter, which handles painting,
 * tooltips, layout and locking. Methods that reach the adapter without a null check need
 * initialize to have run.
 */
public class SpreadsheetPanel extends JPanel implements DevicePanel,DragDropPanel
{
    /**
     * Shared by every panel, so callers must not change it.
     */
    private static Insets noInsets = new Insets (0,0,0,0);
    protected transient AreaSet adapter;
    protected transient ViewBase view;
    private transient boolean focus;
    private transient Object viewData;
    private DragDropListenerList dragDropListeners = new DragDropListenerList ();
    protected boolean textAntialiasing;
    public static final long serialVersionUID = 1;

    public SpreadsheetPanel(AreaSet adapter)
    {
        initialize(adapter);

    }

    /**
     * Leaves the adapter unset; a subclass must call initialize before the panel is used.
     */
    public SpreadsheetPanel()
    {

    }
    protected void initialize(AreaSet adapter)
    {
        // The adapter must be attached before tooltip registration, since tooltip queries go to
        // it.
        attachAdapter(adapter);
        // register spreadsheet panel with global tooltip manager.
        ToolTipManager.sharedInstance().registerComponent(this);
        setPreferredSize(new Dimension(288, 216));
    }

    public Insets getInsets()
    {
        return noInsets;
    }
    
    /**
     * This method is used to synchronize access to the spreadsheet panel.
     * This method and releaseLock should always be used in pairs to make
     * sure that if some exception occurs during rendering, we release the lock.
     *  
     * 
     */
    public void getLock()
    {
        adapter.getLock();
    }

    /**
     * This method is used to release access to the spreadsheet panel. This
     * Method should always be used in pairs with getLock.
     *  
     * 
     */
    public void releaseLock()
    {
        adapter.releaseLock();
    }

    /**
     * Release all resources associated with this panel.
     *  
     * 
     */
    public void destroy()
    {
        if (adapter != null)
            adapter.destroy();
    }

    /**
     * Return true if spreadsheet panel is destroyed.
     *  
     * 
     */
    public boolean isDestroyed()
    {
        // A panel with no adapter reports itself as not destroyed.
        return adapter == null ? false : adapter.isDestroyed();
    }

    /**
     * Pass reshape information from the UI component to the device adapter.
     *  
     * 
     */
    public void doLayout()
    {
        if (adapter != null)
            adapter.doLayout();
        super.doLayout();
    }

    /**
     * Get the device adapter.
     *  
     * 
     */
    public DeviceAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * Copy the bounds of the panel into the given rectangle.
     *  
     * 
     */
    public void getBounds(Bounds rect)
    {
        Rectangle bounds = getBounds();
        rect.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Get the client controller interface for the spreadsheet panel.
     *  
     * 
     */
    public ClientController getController()
    {
        return adapter.getController();
    }

    /**
     * Get the View interface for the spreadsheet panel.
     *  
     * 
     */
    public ViewBase getView()
    {
        return adapter.getView();
    }

    /**
     * Return true if the spreadsheet view has the focus.
     *  
     * 
     */
    public boolean isFocus()
    {
        return focus;
    }

    /**
     * Paints the device adapter, then any JComponent children, then the
     * selection overlaying the components.
     *  
     * 
     */
    public void paint(Graphics g)
    {
        // A paint call from another thread is turned into a repaint request, so drawing only
        // happens on the event dispatch thread.
        if (! SwingUtilities.isEventDispatchThread())
        {
            repaint();
            return;
        }
        // A destroyed panel has no view left to lock or paint.
        if (isDestroyed())
            return;
        try
        {
        	// The adapter lock is taken before the AWT tree lock; other code holding both should
        	// take them in the same order.
        	getLock();
            synchronized (getTreeLock())
            {
                // paint only when the adapter allows repainting.
                if (! isDestroyed() && adapter.isRepaint())
                {
                    // validate lays out the children before they are drawn over the adapter's
                    // output.
                    validate();
                    adapter.paint(g);
                    super.paintChildren(g);
                    adapter.paintSelections(g);
                }
            }
        }
        finally
        {
        	releaseLock();
        }
    }

    /**
     * Overrides Component.repaint. Calls super repaint only if the adapter
     * allows repainting.
     *  
     * 
     */
    public void repaint(long l, int x, int y, int i, int j)
    {
        // Repaints are dropped when there is no adapter or it disallows repainting.
        if (adapter != null && adapter.isRepaint())
            super.repaint(l, x, y, i, j);
    }

    /**
     * The clip arguments are ignored; only the bounds are applied.
     */
    public void setBoundsWithClip(int x, int y, int w, int h, int cx, int cy, int cw,
        int ch)
    {
        setBounds(x, y, w, h);
    }

    public String getToolTipText()
    {
        return adapter != null ? adapter.getToolTipText() : null;
    }

    public String getToolTipText(MouseEvent evt)
    {
        return adapter.getToolTipText(evt);
    }

    /**
     * Goes straight to paint, skipping the background fill done by JComponent.update.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    /**
     * The focus flag changes before super dispatches the event, so listeners already see the new
     * isFocus value.
     */
    protected void processEvent(AWTEvent e)
    {
        switch (e.getID())
        {
        case FocusEvent.FOCUS_GAINED:
            focus = true;
            break;
        case FocusEvent.FOCUS_LOST:
            focus = false;
            break;
        }
        super.processEvent(e);
    }

    public boolean isManagingFocus()
    {
        return true;
    }
    
    public void setViewData(Object viewData)
    {
        this.viewData = viewData;
    }
    
    public Object getViewData()
    {
        return viewData;
    }


    ///////////////////////////////////////////////////////////////////////////
    // protected methods

    protected void attachAdapter(AreaSet adapter)
    {
        // A null layout means children keep the explicit bounds they are given.
        setLayout(null);
        this.adapter = adapter;
        // Gives the adapter a reference back to this panel.
        adapter.setContainer(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    // public methods

    /**
     * This method adds a drag and drop listener which will be notified
     * when a drag or drop event occurs.
     */
    public void addDragDropListener(DragDropListener listener)
    {
        dragDropListeners.add(listener);
    }     

    /**
     * This method removes a drag and drop listener.
     */
    public void removeDragDropListener(DragDropListener listener)
    {
        dragDropListeners.remove(listener);
    }     

    /**
     * This method is used to fire a drag and drop event.
     */
    public Cursor processDragDropEvent(DragDropEvent dragDropEvent)
    {
        return dragDropListeners.fireEvent(dragDropEvent);
    }     

    /**
     * Returns the current palette used by the component.
     * @return The current palette.
     */
    public Palette getPalette()
    {
        return getView().getPalette();
    }

    /**
     * Return an undo action for the model book of this UI component.
     */
    public UndoAction getUndoableEdit()
    {
        return new BookUndoAction(getModelBook());
    }

    /**
     * Return an undo action for the model book of this UI component.
     * @param name name of operation that will be undone.
     * @return Action that on performed will produce an Undo.
     */
    public UndoAction getUndoableEdit(String name)
    {
        return new BookUndoAction(getModelBook(), name);
    }

    /**
     * This method should be implemented by the panel objects providing the undo support
     * @return Spreadsheet object for which undo will be performed.
     */
    protected Workbook getModelBook()
    {
        // Subclasses override this to supply the book. This default returns null, which the
        // getUndoableEdit methods pass on unchanged.
        return null;
    }

    /**
     * Set whether to apply antialiasing to rendered text.
     *  
     * 
     */
    public void setTextAntialiasing(boolean textAntialiasing)
    {
        this.textAntialiasing = textAntialiasing;
        // Also copied onto the adapter, so the adapter must already be set.
        adapter.m_bTextAntialiasing = textAntialiasing;
    }
    
    public void setSelLine(int line, int ipa, int ipb)
    {
        if (adapter != null)
        	adapter.setSelLine(line, ipa, ipb);
    }	
}
