package com.mirafen;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A dialog that edits a text, opened at left with the given width.
 */
public class TextEditDialog extends JDialog
{
	private final JTextArea area;
	/**
	 * Starts true, so that any close other than OK counts as cancel.
	 */
	private boolean canceled = true;

	public TextEditDialog(Container owner, String title, String text, int left, int width)
	{
		// An owner that is no Window gives its window ancestor as the owner.
		super(owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner), title);
		// 8 rows tall; 0 columns leaves the width to setBounds below.
		area = new JTextArea(text, 8, 0);
		area.setLineWrap(true);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		// Only OK keeps the text; Cancel and closing the window drop it.
		ok.addActionListener(e -> {
			canceled = false;
			dispose();
		});
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		add(new JScrollPane(area), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		// Comes after pack and centring, so it keeps their height and y but puts the left edge and
		// width that the caller gave.
		setBounds(left, getY(), width, getHeight());
	}

	/** Whether the dialog was closed without OK. */
	public boolean wasCanceled()
	{
		return canceled;
	}

	/** The text as the user left it. */
	public String getText()
	{
		return area.getText();
	}
}
