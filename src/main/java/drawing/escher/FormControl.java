package drawing.escher;

import R.CopyInfo;

/** A form control (check box, list, drop-down...) drawn as a shape. */
public class FormControl extends ShapeImpl
{
	protected FormControl(FormControl shape, CopyInfo copyInfo)
	{
		super(shape, copyInfo);
	}
}
