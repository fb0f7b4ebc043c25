package drawing.escher;

import base.EnumType;

/** The kind of a shape, as the shape API gives it. */
public final class EShape extends EnumType
{
}
