/*
 * Takes an EndRecalcEvent, which tells whether the recalculation ran in real time.
 */
package com.mirafen;

import java.util.EventListener;

public interface EndRecalcListener extends EventListener
{
	void endRecalc(EndRecalcEvent event);
}
