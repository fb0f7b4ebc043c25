package R;

import app.gfx.Font;
import app.gfx.Justification;

import core.TextRun;

import fields.EntryField;

import ui.MFTextArea;
import ui.TextEdit;

/**
 * The edit of the active cell of a view: the editors that may hold its text (the field of the edit
 * bar and the text area over the cell), the text with its font and alignment, and the selection
 * that the edit began on.
 */
public class EditState extends EditInfo
{
	private final CellEditController controller;
	private final CellEditController.SelectionState selectionState;
	/** The field of the edit bar, or null. */
	TextEdit barEditor;
	/** Typing replaces the text instead of moving the caret; set when the edit began with a typed character. */
	boolean insertMode;
	/** The text is a number that a percent sign was added to. */
	boolean percentEntry;
	/** The span of the reference that was inserted last, or -1. */
	int refStart, refEnd;
	private TextEdit editor;
	private MFTextArea textArea;
	private boolean active;
	private final TextRun text = new TextRun();
	private Font font, defaultFont;
	private Justification textRuns;
	private boolean wrap;
	private int horizontalAlignment, verticalAlignment;

	EditState(CellEditController controller)
	{
		this.controller = controller;
		this.selectionState = controller.newSelectionState();
	}

	@Override
	public boolean isCellEdit()
	{
		return true;
	}

	@Override
	public MFTextArea getMFTextArea()
	{
		return textArea;
	}

	/** The view whose cell is edited. */
	SheetView2 getTarget()
	{
		return controller.getSSView();
	}

	/** The selection, selected sheets and sheet that the edit began on. */
	CellEditController.SelectionState getSelectionState()
	{
		return selectionState;
	}

	/** The editor that has the text now, or null. */
	TextEdit getEditor()
	{
		return editor;
	}

	/** Makes editor the one that has the text; true if it took it. */
	boolean activate(TextEdit editor)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Connects the text of editor, or of none, to this edit. */
	void attachEditor(TextEdit editor)
	{
		throw new UnsupportedOperationException("#10");
	}

	boolean isEditing()
	{
		return active;
	}

	void setActive(boolean active)
	{
		this.active = active;
	}

	/** Whether the text is typed into the edit bar rather than over the cell. */
	boolean isBarEditing()
	{
		return editor != null && editor == barEditor;
	}

	MFTextArea getTextArea()
	{
		return textArea;
	}

	/** Makes the text area over the cell of pane, sharing the text of barField if there is one. */
	MFTextArea createTextArea(EntryField barField, int pane)
	{
		throw new UnsupportedOperationException("#10");
	}

	void disposeTextArea()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** The text as it was last taken from the editor. */
	TextRun getText()
	{
		return text;
	}

	/** The text that the edit starts with; isModified compares with it. */
	void setInitialText(String text)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the text in the editor differs from the initial text. */
	boolean isModified()
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Takes the text from the editor. */
	void syncText()
	{
		throw new UnsupportedOperationException("#10");
	}

	void selectText(int start, int end)
	{
		throw new UnsupportedOperationException("#10");
	}

	/** Whether the text is a formula, which makes a click on the sheet insert a reference. */
	boolean isFormulaMode()
	{
		throw new UnsupportedOperationException("#10");
	}

	void setFont(Font font)
	{
		this.font = font;
	}

	/** The font of the book, for text that has none of its own. */
	void setDefaultFont(Font font)
	{
		this.defaultFont = font;
	}

	Justification getTextRuns()
	{
		return textRuns;
	}

	void setTextRuns(Justification textRuns)
	{
		this.textRuns = textRuns;
	}

	void setWrap(boolean wrap)
	{
		this.wrap = wrap;
	}

	/** 1 left, 2 centre, 3 right. */
	void setHorizontalAlignment(int alignment)
	{
		this.horizontalAlignment = alignment;
	}

	/** 1 and 2 as the vertical alignment of the cell format, 0 for the others. */
	void setVerticalAlignment(int alignment)
	{
		this.verticalAlignment = alignment;
	}
}
