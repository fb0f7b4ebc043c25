/*
 * Takes a ModifiedEvent, which carries only its source view.
 */
package com.mirafen;

import java.util.EventListener;

public interface ModifiedListener extends EventListener
{
	void modified(ModifiedEvent event);
}
