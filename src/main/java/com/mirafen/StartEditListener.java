/*
 * Takes a StartEditEvent, whose canceled flag the listener may set.
 */
package com.mirafen;

import java.util.EventListener;

public interface StartEditListener extends EventListener
{
	void startEdit(StartEditEvent event);
}
