package com.mirafen;

import java.util.EventListener;

/**
 * Each listener decides whether the view still follows a clicked link.
 */
public interface HyperlinkListener extends EventListener
{
	/** Returns true when the listener has handled the link, so the view does not follow it. */
	boolean linkClicked(HyperlinkEvent event);
}
