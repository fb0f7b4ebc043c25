/*
 * Takes a ViewChangedEvent, which carries only its source view.
 */
package com.mirafen;

import java.util.EventListener;

public interface ViewChangedListener extends EventListener
{
	void viewChanged(ViewChangedEvent event);
}
