/*
 * Takes a SelectionChangedEvent, which carries only its source view.
 */
package com.mirafen;

import java.util.EventListener;

public interface SelectionChangedListener extends EventListener
{
	void selectionChanged(SelectionChangedEvent event);
}
