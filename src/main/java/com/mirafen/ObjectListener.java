/*
 * Five callbacks for clicks, focus and value changes, each given an ObjectEvent that carries the
 * affected GRObject.
 */
package com.mirafen;

import java.util.EventListener;

public interface ObjectListener extends EventListener
{
	void objectClicked(ObjectEvent event);

	void objectDblClicked(ObjectEvent event);

	void objectGotFocus(ObjectEvent event);

	void objectLostFocus(ObjectEvent event);

	void objectValueChanged(ObjectEvent event);
}
