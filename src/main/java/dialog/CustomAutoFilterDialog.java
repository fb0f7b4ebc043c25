package dialog;

import com.mirafen.AutoFilter;
import com.mirafen.View;

import javax.swing.JDialog;

/**
 * The dialog that sets the custom criteria of the autofilter of a column.
 */
public class CustomAutoFilterDialog extends JDialog
{
	public CustomAutoFilterDialog(View view, AutoFilter filter)
	{
		throw new UnsupportedOperationException("#14");
	}
}
