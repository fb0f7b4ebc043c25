package example;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.mirafen.CellException;
import com.mirafen.View;

/** Opens a window holding a spreadsheet View and puts a few numbers, a text and a formula that sums the numbers into its sheet. */
public class Example
{
	public static void main(String[] args)
	{
		// The view and frame are built on the Swing event thread, where Swing components must be
		// made and changed.
		SwingUtilities.invokeLater(() -> {
			View view = new View();
			try {
				view.setText(0, 0, "Numbers");
				view.setNumber(1, 0, 12);
				view.setNumber(2, 0, 30);
				view.setNumber(3, 0, 0.5);
				// Row indexes count from 0, so rows 1 to 3 are A2:A4 and the sum is 12 + 30 + 0.5
				// = 42.5.
				view.setFormula(4, 0, "SUM(A2:A4)");
			} catch (CellException e) {
				// A cell that cannot be set here stops the example with an unchecked error.
				throw new IllegalStateException(e);
			}
			JFrame frame = new JFrame("Spreadsheet");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(view);
			frame.setSize(640, 480);
			frame.setVisible(true);
		});
	}
}
