package drawing.escher;

import R.AnchoredObject;

/** The anchor of a shape in the cells of its sheet. */
public class ClientAnchor extends AnchoredObject
{
}
