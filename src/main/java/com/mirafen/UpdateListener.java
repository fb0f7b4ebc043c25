/*
 * Takes an UpdateEvent, which carries only its source view.
 */
package com.mirafen;

import java.util.EventListener;

public interface UpdateListener extends EventListener
{
	void update(UpdateEvent event);
}
