/*
 * Takes a StartRecalcEvent, which carries only its source view.
 */
package com.mirafen;

import java.util.EventListener;

public interface StartRecalcListener extends EventListener
{
	void startRecalc(StartRecalcEvent event);
}
