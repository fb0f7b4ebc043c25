package R;

import core.NumericValue;

/** A value that a function builds up as its result. */
public class ResultBuffer extends NumericValue
{
}
