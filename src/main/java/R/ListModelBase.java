package R;

import base.CopyableObject;
import core.LocaleSettings;

/** The model of a list form control: its items, its selection and the control that shows it. */
public abstract class ListModelBase extends CopyableObject
{
	private Shape2 control;
	private LocaleSettings group;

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
}
