/*
 * Takes an EndEditEvent, whose canceled flag the listener may set.
 */
package com.mirafen;

import java.util.EventListener;

public interface EndEditListener extends EventListener
{
	void endEdit(EndEditEvent event);
}
