/*
 * Builds a modal dialog that sets two operator-and-value conditions, joined by And or Or, on one
 * autofilter column. OK maps each combo index to AutoFilter.Operator.values() and passes both
 * conditions to the filter under the view's lock. A CellException is shown by the view and keeps
 * the dialog open.
 */
package dialog;

import com.mirafen.AutoFilter;
import com.mirafen.CellException;
import com.mirafen.View;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The dialog that sets the custom criteria of the autofilter of a column.
 */
public class CustomAutoFilterDialog extends JDialog
{
	// The texts of AutoFilter.Operator, in its order.
	private static final String[] OPERATORS = { "", "is less than", "equals", "is less than or equal to", "is greater than",
			"does not equal", "is greater than or equal to" };

	/**
	 * Each combo starts on index 0, the blank entry, and its selected index is used as the
	 * position in AutoFilter.Operator.values().
	 */
	private final JComboBox<String> operator1 = new JComboBox<>(OPERATORS);
	private final JComboBox<String> operator2 = new JComboBox<>(OPERATORS);
	private final JTextField value1 = new JTextField(12);
	private final JTextField value2 = new JTextField(12);
	private final JRadioButton and = new JRadioButton("And", true);
	private final JRadioButton or = new JRadioButton("Or");

	/** A modal dialog over the window of view; OK sets the two conditions of filter, * and ? being wildcards. */
	public CustomAutoFilterDialog(View view, AutoFilter filter)
	{
		super(SwingUtilities.getWindowAncestor(view), "Custom AutoFilter", ModalityType.APPLICATION_MODAL);
		ButtonGroup join = new ButtonGroup();
		join.add(and);
		join.add(or);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			AutoFilter.Operator[] operators = AutoFilter.Operator.values();
			// The lock is released in the finally, so a failing setFilter still frees the view.
			view.getLock();
			try
			{
				filter.setFilter(operators[operator1.getSelectedIndex()], value1.getText(), operators[operator2.getSelectedIndex()],
						value2.getText(), and.isSelected());
				// This is skipped on a CellException, so the user's input stays for another try.
				dispose();
			}
			catch (CellException ex)
			{
				view.showError(ex);
			}
			finally
			{
				view.releaseLock();
			}
		});
		cancel.addActionListener(e -> dispose());

		// With zero rows, the grid grows one row for each pair of components added.
		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		panel.add(new JLabel("Show rows where " + filter.getName() + ":"));
		// The blank cell keeps the heading alone on its row, so the pairs below stay aligned.
		panel.add(new JLabel());
		panel.add(operator1);
		panel.add(value1);
		panel.add(and);
		panel.add(or);
		panel.add(operator2);
		panel.add(value2);
		panel.add(ok);
		panel.add(cancel);
		setContentPane(panel);
		getRootPane().setDefaultButton(ok);
		// The dialog is sized first so that setLocationRelativeTo can centre it over view.
		pack();
		setLocationRelativeTo(view);
	}
}
