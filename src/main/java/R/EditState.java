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
	/** The text that the edit started with. */
	private String initialText = "";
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
		// The same editor again is not synced, so its text is not set back; a null editor gives
		// false.
		if (editor == this.editor)
			return editor != null;
		// The text goes from the editor that had it to the one that takes it.
		syncText();
		attachEditor(editor);
		return editor != null;
	}

	/** Connects the text of editor, or of none, to this edit. */
	void attachEditor(TextEdit editor)
	{
		this.editor = editor;
		if (editor != null)
		{
			// Only the area over the cell takes the font; when the cell has none, the book's font
			// is used.
			if (editor == textArea)
				textArea.setBaseFont(awtFont(font != null ? font : defaultFont));
			editor.setCheckedText(text.toString());
		}
	}

	/** The font of the device for font, at the resolution of the screen and a zoom of 100. */
	private java.awt.Font awtFont(Font font)
	{
		int style = (font.m_bBold ? java.awt.Font.BOLD : 0) | (font.m_bItalic ? java.awt.Font.ITALIC : 0);
		String name = font.m_name != null ? font.m_name : java.awt.Font.DIALOG;
		int dpi = gfx.DisplayPreferences.getPreferences(controller.getBook().getGroup()).getScreenResolutionY();
		// The height of a font is in twips, 1440 to the inch.
		return new java.awt.Font(name, style, 1).deriveFont(font.m_nHeight * dpi / 1440f);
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
		SheetView2 view = controller.getSSView();
		textArea = ((core.ComponentFactory) view.getAdapter()).createInCellTextArea(view, new client.DisplayZoom(), pane, barField != null);
		view.getAdapter().addListeners(textArea);
		textArea.addListener(controller);
		return textArea;
	}

	void disposeTextArea()
	{
		// The area is let go before it is dropped, so editor never refers to a disposed area; text
		// typed in it since the last syncText is not taken over.
		if (editor == textArea)
			attachEditor(null);
		controller.getSSView().getAdapter().removeListeners(textArea);
		textArea.removeListener(controller);
		textArea = null;
	}

	/** The text as it was last taken from the editor. */
	TextRun getText()
	{
		return text;
	}

	/** The text that the edit starts with; isModified compares with it. */
	void setInitialText(String text)
	{
		initialText = text;
		// The text is reset too, so getText returns the initial text until the next sync.
		this.text.init(text);
		// "5%" counts as a percent entry, a lone "%" does not.
		percentEntry = text.length() > 1 && text.endsWith("%");
	}

	/** Whether the text in the editor differs from the initial text. */
	boolean isModified()
	{
		// The editor's live text is compared, not the last synced text.
		return !currentText().equals(initialText);
	}

	/** Takes the text from the editor. */
	void syncText()
	{
		if (editor != null)
			text.init(editor.getText());
	}

	/** The text as the editor that has it shows it now. */
	private String currentText()
	{
		return editor != null ? editor.getText() : text.toString();
	}

	void selectText(int start, int end)
	{
		if (editor != null)
			editor.select(start, end);
	}

	/** Whether the text is a formula, which makes a click on the sheet insert a reference. */
	boolean isFormulaMode()
	{
		// Only a leading "="; text with a space before it is not a formula.
		return currentText().startsWith("=");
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
