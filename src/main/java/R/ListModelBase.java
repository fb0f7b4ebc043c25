package R;

import base.CopyableObject;
import core.LocaleSettings;
import mvc.ModelInterface;

/** The model of a list form control: its items, its selection and the control that shows it. */
public abstract class ListModelBase extends CopyableObject implements ModelInterface
{
	private Shape2 control;
	private LocaleSettings group;
	private boolean threeD;

	protected ListModelBase(Shape2 control)
	{
		this.control = control;
	}

	public Shape2 getFormControl()
	{
		return control;
	}

	public LocaleSettings getGroup()
	{
		return group;
	}

	public void setGroup(LocaleSettings group)
	{
		this.group = group;
	}

	/** Whether the control is drawn with 3D shading. */
	public boolean isThreeD()
	{
		return threeD;
	}

	public void setUse3dShading(boolean threeD)
	{
		this.threeD = threeD;
	}
}
