/*
 * A listener interface: modified receives a CellModifyEvent and may veto it through its
 * setCanceled method.
 */
package com.mirafen;

import java.util.EventListener;

public interface CellModifyListener extends EventListener
{
	void modified(CellModifyEvent event);
}
