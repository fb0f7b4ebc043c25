/*
 * A listener interface whose cancelEdit method receives a CancelEditEvent naming the view as its
 * source.
 */
package com.mirafen;

import java.util.EventListener;

public interface CancelEditListener extends EventListener
{
	void cancelEdit(CancelEditEvent event);
}
