/*
 * Takes a ValidationFailedEvent, whose action the listener may replace through setAction.
 */
package com.mirafen;

import java.util.EventListener;

public interface ValidationFailedListener extends EventListener
{
	void validationFailed(ValidationFailedEvent event);
}
