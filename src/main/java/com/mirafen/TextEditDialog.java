package com.mirafen;

import java.awt.Container;

import javax.swing.JDialog;

/**
 * A dialog that edits a text, opened at left with the given width.
 */
public class TextEditDialog extends JDialog
{
	public TextEditDialog(Container owner, String title, String text, int left, int width)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the dialog was closed without OK. */
	public boolean wasCanceled()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The text as the user left it. */
	public String getText()
	{
		throw new UnsupportedOperationException("#10");
	}
}
