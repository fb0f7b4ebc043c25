/*
 * Groups a lower and an upper BoundValue with an int size.
 */
package R;

import core.ArrayUtil;

class RangeBoundsRecord extends ArrayUtil
{
	BoundValue lowerBound = new BoundValue();
	BoundValue upperBound = new BoundValue();
	
	int size;
}
