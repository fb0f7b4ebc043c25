package R;

import app.filter.DataFilter;
import app.gfx.Border;
import app.gfx.Font;
import app.gfx.FontIndex;

import com.mirafen.CellException;

import core.DataValidationImpl;
import core.LocaleInfo;
import core.TextRun;

import drawing.escher.AutoShape;
import drawing.escher.Blip;
import drawing.escher.PictureShape;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;
import drawing.escher.TextShape;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import image.ImageFormat;

import model.RecordWriter;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.model.InternalWorkbook;
import org.apache.poi.hssf.record.DimensionsRecord;
import org.apache.poi.hssf.record.FooterRecord;
import org.apache.poi.hssf.record.HeaderRecord;
import org.apache.poi.hssf.record.NameRecord;
import org.apache.poi.hssf.record.UnknownRecord;
import org.apache.poi.hssf.record.PasswordRecord;
import org.apache.poi.hssf.record.ProtectRecord;
import org.apache.poi.hssf.record.WindowProtectRecord;
import org.apache.poi.hssf.record.aggregates.PageSettingsBlock;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFBorderFormatting;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFConditionalFormattingRule;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFontFormatting;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPatternFormatting;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSheetConditionalFormatting;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.ClientAnchor.AnchorType;
import org.apache.poi.ss.usermodel.DataValidationConstraint.ValidationType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.PageMargin;
import org.apache.poi.ss.usermodel.SheetVisibility;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;

/**
 * Writes a book as a legacy binary workbook (.xls, BIFF8) through HSSF: the palette, the sheets with
 * their cells, formulas, formats, column and row info, merged cells, pictures and shapes, comments,
 * validations, hyperlinks, views, page setup, conditional formats, AutoFilter and protection, the
 * names, the active sheet and the book's protection.
 */
public class XlsWriter
{
	/** The BIFF codes of the errors by the model's error numbers less one: #NULL!, #DIV/0!, #VALUE!, #REF!, #NAME?, #NUM!, #N/A. */
	static final byte[] ERROR_CODES = { 0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };

	private final Workbook book;
	/**
	 * Each writer writes once: a second write would create the sheets again under names the file
	 * already has, which HSSF refuses.
	 */
	private final HSSFWorkbook file = new HSSFWorkbook();
	/** Formulas and number formats go into the file in the notation that reads the same in every locale. */
	private final LocaleInfo fileLocale;
	/**
	 * Keyed by identity: one style for each format object, so equal formats held apart get
	 * separate styles.
	 */
	private final IdentityHashMap<CellFormat, HSSFCellStyle> styles = new IdentityHashMap<>();
	/** The place of each image of the book in the blip store of the file, from 1; the file keeps each image once too. */
	private final IdentityHashMap<Blip, Integer> pictures = new IdentityHashMap<>();

	public XlsWriter(Workbook book)
	{
		this.book = book;
		fileLocale = book.getGroup().getBasicLocaleInfo(0x40000000);
	}

	/** Writes the file to output, which stays open; with a password the file is encrypted and opens only with it. */
	public void write(OutputStream output, String password) throws Exception
	{
		HSSFPalette palette = file.getCustomPalette();
		// Indices 0 to 7 of the file's palette are fixed; only 8 to 63 can be set.
		for (short i = 8; i < 64; i++)
			palette.setColorAtIndex(i, (byte) book.getPalette().getRed(i), (byte) book.getPalette().getGreen(i), (byte) book.getPalette().getBlue(i));
		// Every sheet is in the file, by its name, before a formula refers to it.
		for (int i = 0; i < book.getSheetCount(); i++)
			file.createSheet(book.getSheet(i).getName());
		for (int i = 0; i < book.getSheetCount(); i++)
			writeSheet(book.getSheet(i), i);
		// The book's view is reached through the first sheet, so the book needs at least one
		// sheet.
		file.setActiveSheet(book.getSheet(0).getShownViewInfo().getBookView().getActiveSheetIndex());
		file.setSelectedTab(book.getSheet(0).getShownViewInfo().getBookView().getActiveSheetIndex());
		// Names come after the sheets, as their formulas are parsed against the sheets of the
		// file.
		for (int i = 0; i < book.getDefinedNameCount(); i++)
			writeName(book.getDefinedName(i));
		InternalWorkbook globals = file.getInternalWorkbook();
		((ProtectRecord) globals.findFirstRecordBySid(ProtectRecord.sid)).setProtect(book.isProhibited(Integer.MIN_VALUE));
		((WindowProtectRecord) globals.findFirstRecordBySid(WindowProtectRecord.sid)).setProtect(book.isProhibited(1 << 30));
		((PasswordRecord) globals.findFirstRecordBySid(PasswordRecord.sid)).setPassword(book.m_nPasswordHash);
		// The password is held for the thread and read by HSSFWorkbook.write, which encrypts the
		// file while it is set; with null the file is written plain.
		Biff8EncryptionKey.setCurrentUserPassword(password);
		try
		{
			file.write(output);
		}
		finally
		{
			// Cleared even when writing fails, so a later write on the same thread is not
			// encrypted with this password.
			Biff8EncryptionKey.setCurrentUserPassword(null);
		}
	}

	private void writeSheet(Worksheet sheet, int index) throws Exception
	{
		HSSFSheet target = file.getSheetAt(index);
		// 0 is visible, 1 hidden and any other state very hidden.
		int state = sheet.getHiddenState();
		if (state != 0)
			file.setSheetVisibility(index, state == 1 ? SheetVisibility.HIDDEN : SheetVisibility.VERY_HIDDEN);

		DimensionInfo cols = sheet.m_colInfo;
		// The default width is in whole characters: 2340/256 is 9.14, written as 9.
		target.setDefaultColumnWidth((int) Math.round(charWidth(sheet, cols.defaultSize) / 256.0));
		int first = 0;
		// The entries run in order without gaps, so each starts one past the end of the last; the
		// update runs on continue too, which keeps first in step. Columns from 256 on are left
		// out, as the format has 256.
		for (DimensionEntry entry = cols.getFirstEntry(); entry != null && first < 256; first = entry.lastRC + 1, entry = entry.next)
		{
			boolean styled = entry.format != null && entry.format != book.getDefaultFormat();
			if (entry.size == cols.defaultSize && !entry.hidden && entry.level == 0 && !styled)
				continue;
			int last = Math.min(entry.lastRC, 255);
			for (int c = first; c <= last; c++)
			{
				// HSSF refuses widths over 255 characters, so a wider column takes the largest
				// width.
				target.setColumnWidth(c, Math.min(charWidth(sheet, entry.size), 255 * 256));
				target.setColumnHidden(c, entry.hidden);
				if (styled)
					target.setDefaultColumnStyle(c, style(entry.format));
			}
			// Each call raises the outline level of the columns by one, so it runs once for each
			// level.
			for (int level = 0; level < entry.level; level++)
				target.groupColumn(first, last);
		}

		DimensionInfo rows = sheet.m_rowInfo;
		// Row heights go to the file in twips unchanged, unlike column widths.
		target.setDefaultRowHeight((short) rows.defaultSize);
		// The last row written is the last with cells or the last with a height, hiding or outline
		// of its own, capped at 65535, the file's last row.
		int end = Math.min(sheet.getLastRow(), 65535);
		for (DimensionEntry entry = rows.getFirstEntry(); entry != null; entry = entry.next)
			if (!entry.autoSize || entry.hidden || entry.level != 0)
				end = Math.max(end, Math.min(entry.lastRC, 65535));
		DimensionEntry entry = rows.getFirstEntry();
		for (int r = 0; r <= end; r++)
		{
			// Rows go up in order, so the entry holding r is found by walking forward; the entries
			// must reach at least end.
			while (entry.lastRC < r)
				entry = entry.next;
			Row row = sheet.getRow(r);
			boolean custom = !entry.autoSize || entry.hidden || entry.level != 0;
			// A row with no cells and default settings is not made in the file.
			if (row == null && !custom)
				continue;
			HSSFRow targetRow = target.getRow(r) != null ? target.getRow(r) : target.createRow(r);
			if (!entry.autoSize)
				targetRow.setHeight((short) entry.size);
			if (entry.hidden)
				targetRow.setZeroHeight(true);
			if (entry.format != null && entry.format != book.getDefaultFormat())
				targetRow.setRowStyle(style(entry.format));
			// Each call raises the outline level of this row by one.
			for (int level = 0; level < entry.level; level++)
				target.groupRow(r, r);
			if (row != null)
				writeCells(sheet, row, r, targetRow);
		}

		app.gfx.RTree.Iterator iterator = sheet.getMergedCellsIterator();
		while (iterator.next())
		{
			RangeAnchor anchor = (RangeAnchor) iterator.get();
			// Regions that start past the file's last row or column are dropped; the others are
			// cut to fit.
			if (anchor.getRow1() > 65535 || anchor.getCol1() > 255)
				continue;
			CellRangeAddress region = new CellRangeAddress(anchor.getRow1(), Math.min(anchor.getRow2(), 65535), anchor.getCol1(), Math.min(anchor.getCol2(), 255));
			// A region cut to one cell, or one that was one cell, is not merged.
			if (region.getNumberOfCells() > 1)
				target.addMergedRegionUnsafe(region);
		}

		if (sheet.hasDrawing())
			writeDrawing(sheet, target);

		for (int i = 0; i < sheet.getValidationCount(); i++)
			writeValidation(sheet.getValidation(i), target);
		for (int i = 0; i < sheet.getHyperlinkCount(); i++)
			writeHyperlink(sheet.getHyperlink(i), target);
		if (sheet.hasDataFilter())
			writeAutoFilter(sheet.getDataFilter(), target);
		writeSheetView(sheet, target);
		writePageSetup(sheet.getPrintInfo(), target);
		writeConditionalFormats(sheet, target);

		Worksheet.RWSheetImpl protection = sheet.getRWSheet();
		if (protection.isSheetLocked())
		{
			// The book keeps only the hash of the password, which goes into the file as it is.
			target.protectSheet("");
			target.getSheet().getProtectionBlock().getPasswordRecord().setPassword(protection.getProtectionPassword());
		}
	}

	/**
	 * What the first view of the book shows of the sheet: its top left cell, zoom, frozen or split
	 * panes, grid lines, headings, formulas and zeros.
	 */
	private void writeSheetView(Worksheet sheet, HSSFSheet target)
	{
		SheetViewInfo info = sheet.getShownViewInfo();
		target.setDisplayFormulas(info.isShowFormulas());
		target.setDisplayGridlines(info.isShowGridLines());
		// Files have one switch for both headings: they show where both show.
		target.setDisplayRowColHeadings(info.isShowRowHeading() && info.isShowColHeading());
		target.setDisplayZeros(info.isShowZeroValues());
		// 0 and -1 fit a chart sheet to the window, for which files have no zoom.
		if (info.getScale() > 0 && info.getScale() != 100)
			target.setZoom(info.getScale());
		target.showInPane(info.getTopRowInUpperPane(), info.getLeftColInLeftPane());
		// Frozen panes are split at rows and columns, others at twips; the cell given is the top left one of the bottom right pane.
		if (info.isFrozenPanes())
			target.createFreezePane(info.getSplitX(), info.getSplitY(), info.getLeftColInRightPane(), info.getTopRowInLowerPane());
		else if (info.isSplit())
			target.createSplitPane(info.getSplitX(), info.getSplitY(), info.getLeftColInRightPane(), info.getTopRowInLowerPane(), info.getActivePane());
	}

	/**
	 * The print settings of the sheet: the grid lines, headings and centring, the margins in inches,
	 * the paper, scale, page numbers, page order and orientation, and the header and footer of odd pages.
	 */
	private static void writePageSetup(SheetLayout layout, HSSFSheet target)
	{
		target.setHorizontallyCenter(layout.isHCenter());
		target.setVerticallyCenter(layout.isVCenter());
		// Files have one switch for both headings: they print where both print.
		target.setPrintRowAndColumnHeadings(layout.isShowRowHeading() && layout.isShowColHeading());
		target.setPrintGridlines(layout.isShowGridLines());
		target.setMargin(PageMargin.LEFT, layout.getLeftPageMargin());
		target.setMargin(PageMargin.RIGHT, layout.getRightPageMargin());
		target.setMargin(PageMargin.TOP, layout.getTopPageMargin());
		target.setMargin(PageMargin.BOTTOM, layout.getBottomPageMargin());
		target.setFitToPage(layout.isFitToPage());
		HSSFPrintSetup setup = target.getPrintSetup();
		setup.setHeaderMargin(layout.getHeaderPageMargin());
		setup.setFooterMargin(layout.getFooterPageMargin());
		setup.setPaperSize(layout.getPaperSize());
		setup.setScale((short) layout.getScale());
		setup.setPageStart((short) layout.getFirstPageNumber());
		// The first page number is used only when numbering is not automatic.
		setup.setUsePage(!layout.isAutoPageNumbering());
		setup.setFitWidth((short) layout.getFitToWidth());
		setup.setFitHeight((short) layout.getFitToHeight());
		setup.setLeftToRight(layout.isLeftToRight());
		setup.setLandscape(layout.isLandscape());
		setup.setNoColor(layout.isNoColor());
		// HSSF's Header and Footer split the text into its sections and build it again in another order, taking the
		// R of an ampersand (&&R) for a section: the records take the text as it is.
		PageSettingsBlock settings = target.getSheet().getPageSettings();
		if (layout.getHeader() != null)
			settings.setHeader(new HeaderRecord(layout.getHeader()));
		if (layout.getFooter() != null)
			settings.setFooter(new FooterRecord(layout.getFooter()));
	}

	/**
	 * The rules of the sheet that files of the format have, those of a cell value and of a formula,
	 * over their areas cut to the rows and columns of the format, with the font, fill and border of
	 * their formats. The formulas are relative to the top left cell of the areas written, as the book
	 * reads them back; a block of the file holds at most three rules, so a longer list takes several.
	 */
	private void writeConditionalFormats(Worksheet sheet, HSSFSheet target) throws CellException
	{
		HSSFSheetConditionalFormatting formats = target.getSheetConditionalFormatting();
		for (int i = 0; i < sheet.getConditionalFormatInfoCount(); i++)
		{
			ConditionalFormatInfo info = sheet.getConditionalFormatInfo(i);
			List<CellRangeAddress> areas = new ArrayList<>();
			// Top and left come only from the areas written. Example: B3:C4 and A5:A6 give top 2
			// and left 0, so the formulas are written as seen from A3.
			int top = Integer.MAX_VALUE, left = Integer.MAX_VALUE;
			for (int n = 0; n < info.getAreaCount(); n++)
			{
				ConstCellRange area = info.getAreaConst(n);
				if (area.getRow1() > 65535 || area.getCol1() > 255)
					continue;
				areas.add(new CellRangeAddress(area.getRow1(), Math.min(area.getRow2(), 65535), area.getCol1(), Math.min(area.getCol2(), 255)));
				top = Math.min(top, area.getRow1());
				left = Math.min(left, area.getCol1());
			}
			if (areas.isEmpty())
				continue;
			List<HSSFConditionalFormattingRule> rules = new ArrayList<>();
			for (int n = 0; n < info.getConditionalFormatCount(); n++)
			{
				ConditionalFormat rule = info.getConditionalFormat(n);
				HSSFConditionalFormattingRule target2;
				// The operators of a cell value, between to less than or equal, have the same numbers in the book and the file.
				if (rule.getType() == 1 && rule.getOperator() >= 1 && rule.getOperator() <= 8)
					target2 = formats.createConditionalFormattingRule((byte) rule.getOperator(), rule.getFormula1(top, left), rule.getFormula2(top, left));
				else if (rule.getType() == 2)
					target2 = formats.createConditionalFormattingRule(rule.getFormula1(top, left));
				else
					continue;
				if (rule.getCellFormat() != null || rule.getCustomFormat() != null)
					writeConditionFormat(conditionFormat(book, rule), target2);
				rules.add(target2);
			}
			// Every block takes the same areas; seven rules make blocks of 3, 3 and 1, in the
			// order of the list.
			for (int n = 0; n < rules.size(); n += 3)
				formats.addConditionalFormatting(areas.toArray(new CellRangeAddress[0]),
						rules.subList(n, Math.min(n + 3, rules.size())).toArray(new HSSFConditionalFormattingRule[0]));
		}
	}

	/** The format that the condition lays over its cells, with the parts that it sets marked as used. */
	static CellFormat conditionFormat(Workbook book, ConditionalFormat rule)
	{
		DxfFormat read = rule.getCustomFormat();
		if (read == null)
			return rule.getCellFormat();
		// A rule read from a file has the parts of the format that it read, laid over the book's default.
		CellFormat format = book.getDefaultFormat().clone(null);
		format.m_bUseFont = read.isFontDefined();
		format.m_bUseFormat = read.isValueFormatDefined();
		format.m_bUsePattern = read.isPatternDefined();
		format.m_bUseAlignmentAndWrap = read.isAlignDefined();
		format.m_bUseBorder = read.isBorderDefined();
		rule.addToFormat(format);
		return format;
	}

	/** The font, fill and border of the format where it uses them; a solid fill keeps its colour in the background colour, as files have it. */
	private static void writeConditionFormat(CellFormat format, HSSFConditionalFormattingRule target)
	{
		if (format.m_bUseFont)
		{
			Font font = format.m_font;
			HSSFFontFormatting targetFont = target.createFontFormatting();
			targetFont.setFontStyle(font.m_bItalic, font.m_bBold);
			if (font.m_bStrikeout)
				targetFont.setStrikeout(true);
			if (font.m_bUnderline)
				targetFont.setUnderlineType(font.m_iUnderline == 2 ? HSSFFont.U_DOUBLE : font.m_iUnderline == -1 ? HSSFFont.U_SINGLE_ACCOUNTING
						: font.m_iUnderline == -2 ? HSSFFont.U_DOUBLE_ACCOUNTING : HSSFFont.U_SINGLE);
			// Colour index 0 is automatic and leaves the colour unset.
			if (font.getColor() != null && font.getColor().getIndex() != 0)
				targetFont.setFontColorIndex(font.getColor().getIndex());
		}
		if (format.m_bUsePattern)
		{
			int pattern = format.m_nFillPattern;
			HSSFPatternFormatting fill = target.createPatternFormatting();
			// Patterns outside 0 to 18, the file's patterns, become none.
			fill.setFillPattern((short) (pattern >= 0 && pattern <= 18 ? pattern : 0));
			FontIndex fore = pattern == 1 ? format.m_nBGColor : format.m_nFGColor, back = pattern == 1 ? format.m_nFGColor : format.m_nBGColor;
			if (fore != null)
				fill.setFillForegroundColor(color(fore, (short) 64));
			if (back != null)
				fill.setFillBackgroundColor(color(back, (short) 65));
		}
		if (format.m_bUseBorder)
		{
			Border border = format.m_border;
			HSSFBorderFormatting sides = target.createBorderFormatting();
			sides.setBorderLeft(borderStyle(border.m_nLeftStyle));
			sides.setBorderRight(borderStyle(border.m_nRightStyle));
			sides.setBorderTop(borderStyle(border.m_nTopStyle));
			sides.setBorderBottom(borderStyle(border.m_nBottomStyle));
			sides.setLeftBorderColor(color(border.m_nLeftColor, (short) 64));
			sides.setRightBorderColor(color(border.m_nRightColor, (short) 64));
			sides.setTopBorderColor(color(border.m_nTopColor, (short) 64));
			sides.setBottomBorderColor(color(border.m_nBottomColor, (short) 64));
		}
	}

	/**
	 * The AUTOFILTERINFO and AUTOFILTER records of the filter, which BIFF8 keeps before the
	 * dimensions of the sheet; its range is the sheet's _FilterDatabase, which goes with the names.
	 * The drop-down arrows, drawing objects in the file, are not written.
	 */
	private static void writeAutoFilter(DataFilter filter, HSSFSheet target) throws Exception
	{
		List<UnknownRecord> records = new ArrayList<>();
		filter.write(new RecordWriter(records));
		// The records go in at the place of the dimensions record, so they come just before it.
		target.getSheet().getRecords().addAll(target.getSheet().findFirstRecordLocBySid(DimensionsRecord.sid), records);
	}

	/**
	 * The rule over its areas, cut to the rows and columns of the format. The numbers of type,
	 * comparison and error style are the same in the book and the file; a list that is one string
	 * is the fixed list of its items.
	 */
	private void writeValidation(DataValidationImpl validation, HSSFSheet target)
	{
		CellRangeAddressList areas = new CellRangeAddressList();
		for (int i = 0; i < validation.getAreaCount(); i++)
		{
			CellArea area = validation.getArea(i);
			if (area.getRow1() <= 65535 && area.getCol1() <= 255)
				areas.addCellRangeAddress(area.getRow1(), area.getCol1(), Math.min(area.getRow2(), 65535), Math.min(area.getCol2(), 255));
		}
		if (areas.countRanges() == 0)
			return;
		String formula1 = validation.getFormula1();
		String formula2 = validation.getFormula2();
		int type = validation.getType();
		int operator = validation.getOperator();
		DVConstraint constraint;
		if (type == ValidationType.LIST && validation.isStringToken())
			constraint = DVConstraint.createExplicitListConstraint(formula1.substring(1, formula1.length() - 1).replace("\"\"", "\"").split(","));
		else if (type == ValidationType.LIST)
			constraint = DVConstraint.createFormulaListConstraint(formula1);
		else if (type == ValidationType.FORMULA)
			constraint = DVConstraint.createCustomFormulaConstraint(formula1);
		else if (type == ValidationType.DATE)
			constraint = DVConstraint.createDateConstraint(operator, "=" + formula1, formula2 == null ? null : "=" + formula2, null);
		else if (type == ValidationType.TIME)
			constraint = DVConstraint.createTimeConstraint(operator, "=" + formula1, formula2 == null ? null : "=" + formula2);
		else if (type == ValidationType.ANY)
			constraint = DVConstraint.createNumericConstraint(type, operator, null, null);
		else
			constraint = DVConstraint.createNumericConstraint(type, operator, "=" + formula1, formula2 == null ? null : "=" + formula2);
		HSSFDataValidation rule = new HSSFDataValidation(areas, constraint);
		rule.setErrorStyle(validation.getErrorStyle());
		rule.createErrorBox(validation.getErrorBoxTitle(), validation.getErrorBoxText());
		rule.createPromptBox(validation.getPromtBoxTitle(), validation.getPromtBoxText());
		target.addValidationData(rule);
	}

	/**
	 * The link over its cells, which the file hangs on its first cell: a place in the book, a file
	 * (kinds 3 and 4), an address to mail, or else an address on the web.
	 */
	private void writeHyperlink(model.HyperlinkImpl link, HSSFSheet target)
	{
		CellRange bounds = link.getBounds();
		if (bounds.getRow1() > 65535 || bounds.getCol1() > 255)
			return;
		int kind = link.getQualifiedType();
		String address = link.getQualifiedLink();
		HyperlinkType type = kind == 0 ? HyperlinkType.DOCUMENT : kind == 3 || kind == 4 ? HyperlinkType.FILE
				: address.startsWith("mailto:") ? HyperlinkType.EMAIL : HyperlinkType.URL;
		HSSFHyperlink target2 = file.getCreationHelper().createHyperlink(type);
		target2.setAddress(address);
		// The link hangs on a cell, which is made when the row or cell is not there yet.
		HSSFRow row = target.getRow(bounds.getRow1()) != null ? target.getRow(bounds.getRow1()) : target.createRow(bounds.getRow1());
		(row.getCell(bounds.getCol1()) != null ? row.getCell(bounds.getCol1()) : row.createCell(bounds.getCol1())).setHyperlink(target2);
		// The cell makes the link its own; the link then spans its cells again.
		target2.setLastRow(Math.min(bounds.getRow2(), 65535));
		target2.setLastColumn(Math.min(bounds.getCol2(), 255));
	}

	/**
	 * The notes of the cells, the pictures and the auto shapes that the file has objects for: lines, rectangles,
	 * ovals, arcs and text boxes, with their text, fill and line. Groups, charts, form controls and polygons are left out.
	 */
	private void writeDrawing(Worksheet sheet, HSSFSheet target)
	{
		HSSFPatriarch patriarch = null;
		ShapeContainer drawing = sheet.getDrawingImpl();
		for (int i = 0; i < drawing.getShapeCount(); i++)
		{
			ShapeImpl shape = drawing.getShapeImpl(i);
			boolean note = shape instanceof TextShape && shape.m_eShape == 4;
			boolean picture = shape instanceof PictureShape && pictureType(((PictureShape) shape).getBlip()) >= 0;
			boolean simple = shape instanceof AutoShape && ((AutoShape) shape).getVertices() == null
					&& (shape.m_eShape == 1 || shape.m_eShape == 3 || shape.m_eShape == 19 || shape.m_eShape == 20 || shape.m_eShape == 202);
			if (shape.isTransient() || !note && !picture && !simple)
				continue;
			AnchoredObject at = (AnchoredObject) shape.getClientAnchorReadOnly();
			// A shape anchored past the file's last row or column is left out.
			if (at.getCol1() > 255 || at.getRow1() > 65535)
				continue;
			// The patriarch is made once, and only when a shape is written, so a sheet whose
			// shapes are all left out gets no drawing.
			if (patriarch == null)
				patriarch = target.createDrawingPatriarch();
			HSSFClientAnchor anchor = toFileAnchor(sheet, at);
			if (note)
			{
				TextShape text = (TextShape) shape;
				HSSFComment comment = patriarch.createCellComment(anchor);
				comment.setString(new HSSFRichTextString(shape.getText() != null ? shape.getText() : ""));
				comment.setAuthor(text.getAuthor() != null ? text.getAuthor() : "");
				// The row and column are those of the noted cell, not of the box.
				comment.setRow(text.getRow());
				comment.setColumn(text.getCol());
				comment.setVisible(shape.m_visible);
			}
			else if (picture)
			{
				Blip blip = ((PictureShape) shape).getBlip();
				// Keyed by the Blip object, so one image shown by many pictures is added once.
				Integer index = pictures.get(blip);
				if (index == null)
					pictures.put(blip, index = file.addPicture(blip.getData(), pictureType(blip)));
				patriarch.createPicture(anchor, index);
			}
			else
			{
				// The file's simple shapes take the OfficeArt shape type; a text box has its own object.
				HSSFSimpleShape target2 = shape.m_eShape == 202 ? patriarch.createTextbox(anchor) : patriarch.createSimpleShape(anchor);
				if (shape.m_eShape != 202)
					target2.setShapeType(shape.m_eShape);
				target2.setFlipHorizontal(shape.m_bFlipH);
				target2.setFlipVertical(shape.m_bFlipV);
				if (shape.getText() != null)
					target2.setString(new HSSFRichTextString(shape.getText()));
				// The fill (385 colour, 443 filled) and line (448 colour, 447 drawn) go as they are: the book keeps the colours of the file.
				if (shape.hasProperty((short) 385))
					target2.setFillColor(shape.getInt((short) 385));
				if (shape.hasProperty((short) 443))
					target2.setNoFill(!shape.getBool((short) 443));
				if (shape.hasProperty((short) 448))
					target2.setLineStyleColor(shape.getInt((short) 448));
				if (shape.hasProperty((short) 447) && !shape.getBool((short) 447))
					target2.setLineStyle(HSSFShape.LINESTYLE_NONE);
			}
		}
	}

	/**
	 * The anchor of the file for at, whose offsets are 1024ths of a column and 256ths of a row where the book has
	 * twips; the flags tell whether the shape keeps its place and its size when the cells under it change.
	 */
	private static HSSFClientAnchor toFileAnchor(Worksheet sheet, AnchoredObject at)
	{
		// An end past the last column or row of the file is taken to the far edge of that column or row.
		int col2 = Math.min(at.getCol2(), 255), row2 = Math.min(at.getRow2(), 65535);
		HSSFClientAnchor anchor = new HSSFClientAnchor(toFileOffset(sheet.m_colInfo, at.getCol1(), at.m_nC1, 1024),
				toFileOffset(sheet.m_rowInfo, at.getRow1(), at.m_nR1, 256), col2 < at.getCol2() ? 1023 : toFileOffset(sheet.m_colInfo, col2, at.m_nC2, 1024),
				row2 < at.getRow2() ? 255 : toFileOffset(sheet.m_rowInfo, row2, at.m_nR2, 256), (short) at.getCol1(), at.getRow1(), (short) col2, row2);
		// Bit 1 keeps the place and bit 2 the size: a shape that moves with its cells but keeps
		// its size is 2, one that does neither is 3.
		anchor.setAnchorType(AnchorType.byId((at.m_bDontMove ? 1 : 0) | (at.m_bDontSize ? 2 : 0)));
		return anchor;
	}

	/** The picture type of the file for the image, or -1 for none that the file holds. */
	private static int pictureType(Blip blip)
	{
		ImageFormat format = blip == null || blip.getData() == null ? null : blip.getFormat();
		return format == ImageFormat.ePNG ? HSSFWorkbook.PICTURE_TYPE_PNG : format == ImageFormat.eJPEG ? HSSFWorkbook.PICTURE_TYPE_JPEG
				: format == ImageFormat.eDIB ? HSSFWorkbook.PICTURE_TYPE_DIB : format == ImageFormat.eEMF ? HSSFWorkbook.PICTURE_TYPE_EMF
				: format == ImageFormat.eWMF ? HSSFWorkbook.PICTURE_TYPE_WMF : format == ImageFormat.ePICT ? HSSFWorkbook.PICTURE_TYPE_PICT : -1;
	}

	/** The offset in twips into the row or column at index, in parts of the whole of that row or column. */
	private static int toFileOffset(DimensionInfo info, int index, int twips, int parts)
	{
		// Example: a column 1440 twips wide, an offset of 720 and 1024 parts give 512; the result
		// is capped at parts - 1 so it stays in its cell, and a row or column of no size gives 0.
		long size = info.getLPosTwips(index + 1, 0) - info.getLPosTwips(index, 0);
		return size <= 0 ? 0 : (int) Math.min(parts - 1, Math.round(twips * (double) parts / size));
	}

	/** A width of the sheet in 1/256 of a character, as files give it; the book may keep it in twips. */
	private int charWidth(Worksheet sheet, int width)
	{
		return book.twipsWidths ? (int) sheet.convertColWidth(width, false) : width;
	}

	/** The cells of row that have a value, a formula or a format of their own; columns past the 256 of the format are left out. */
	private void writeCells(Worksheet sheet, Row row, int r, HSSFRow target) throws CellException
	{
		for (int c = 0; c < Math.min(row.getSize(), 256); c++)
		{
			Cell cell = row.getCell(c);
			if (cell == null)
				continue;
			Formula formula = cell.getFormula();
			// The cells of an array formula are made with it, at its first cell.
			HSSFCell targetCell = target.getCell(c) != null ? target.getCell(c) : target.createCell(c);
			if (formula != null && formula.isArrayFormula())
			{
				if (formula.getArrayRow1() == r && formula.getArrayCol1() == c)
					target.getSheet().setArrayFormula(book.getCalcEngine().unparse(formula, book, sheet, r, c, fileLocale).toString(),
							new CellRangeAddress(r, Math.min(formula.getArrayRow2(), 65535), c, Math.min(formula.getArrayCol2(), 255)));
			}
			else if (formula != null)
				targetCell.setCellFormula(book.getCalcEngine().unparse(formula, book, sheet, r, c, fileLocale).toString());
			// Every cell written gets its style, including one that has only a format.
			targetCell.setCellStyle(style(cell.m_format));
			// A formula cell keeps the value of its last calculation.
			switch (cell.getType())
			{
			// A cell of any other type gets only its formula and style.
			case 1:
				targetCell.setCellValue(cell.getNumber());
				break;
			case 2:
				targetCell.setCellValue(cell.m_text.toString());
				break;
			case 3:
				targetCell.setCellValue(cell.getLogical());
				break;
			case 4:
				// The error number is clamped into the table: 0 or less writes #NULL!, 8 or more
				// writes #N/A.
				targetCell.setCellErrorValue(FormulaError.forInt(ERROR_CODES[Math.max(0, Math.min(cell.getError() - 1, 6))]));
				break;
			}
		}
	}

	/** A name that the book defines itself, such as Print_Area, goes into the file by its built-in code, which is its type in the book. */
	private void writeName(DefinedName name)
	{
		if (name.getFormula() == null)
			return;
		// The index of the name's sheet in the book, found by identity; -1 for a name of the whole
		// book.
		int sheet = book.getSheetCount() - 1;
		while (sheet >= 0 && book.getSheet(sheet) != name.m_sheet)
			sheet--;
		// The name's formula is written as seen from A1.
		String formula = book.getCalcEngine().unparse(name.getFormula(), book, name.m_sheet, 0, 0, fileLocale).toString();
		int type = builtInType(name.getName());
		if (type >= 0)
		{
			// createBuiltInName counts sheets from 1, with 0 for the whole book, so -1 becomes 0.
			NameRecord record = file.getInternalWorkbook().createBuiltInName((byte) type, sheet + 1);
			// parse takes the index of the name's sheet counted from 0.
			record.setNameDefinition(HSSFFormulaParser.parse(formula, file, FormulaType.NAMEDRANGE, sheet));
			record.setHidden(name.isHidden());
			return;
		}
		HSSFName target = file.createName();
		if (sheet >= 0)
			target.setSheetIndex(sheet);
		target.setNameName(name.getName());
		target.setRefersToFormula(formula);
	}

	/** The type of the built-in name, or -1 for a name of the user. */
	private static int builtInType(String name)
	{
		// Types 0 to 13 are built in; the match ignores case.
		for (int type = 0; type < 14; type++)
			if (DefinedName.getBuiltInName(type).equalsIgnoreCase(name))
				return type;
		return -1;
	}

	/** The style of the file for the format, made once for each format of the book. */
	private HSSFCellStyle style(CellFormat format)
	{
		HSSFCellStyle style = styles.get(format);
		if (style != null)
			return style;
		style = file.createCellStyle();
		TextRun code = new TextRun();
		format.m_valueFormat.unparse(book.getGroup(), fileLocale, code);
		// getFormat returns the index of the code, adding it first when the file has none.
		style.setDataFormat(file.createDataFormat().getFormat(code.toString()));
		style.setFont(font(format.m_font));
		style.setFillPattern(FillPatternType.forInt(format.m_nFillPattern >= 0 && format.m_nFillPattern <= 18 ? format.m_nFillPattern : 0));
		if (format.m_nFGColor != null)
			style.setFillForegroundColor(color(format.m_nFGColor, (short) 64));
		if (format.m_nBGColor != null)
			style.setFillBackgroundColor(color(format.m_nBGColor, (short) 65));
		Border border = format.m_border;
		style.setBorderLeft(borderStyle(border.m_nLeftStyle));
		style.setBorderRight(borderStyle(border.m_nRightStyle));
		style.setBorderTop(borderStyle(border.m_nTopStyle));
		style.setBorderBottom(borderStyle(border.m_nBottomStyle));
		style.setLeftBorderColor(color(border.m_nLeftColor, (short) 64));
		style.setRightBorderColor(color(border.m_nRightColor, (short) 64));
		style.setTopBorderColor(color(border.m_nTopColor, (short) 64));
		style.setBottomBorderColor(color(border.m_nBottomColor, (short) 64));
		short horizontal = format.getHorizontalAlignment();
		// Values outside the file's ranges fall back to general horizontally and to bottom
		// vertically.
		style.setAlignment(HorizontalAlignment.forInt(horizontal >= 0 && horizontal <= 7 ? horizontal : 0));
		style.setVerticalAlignment(VerticalAlignment.forInt(format.m_eVAlignment >= 0 && format.m_eVAlignment <= 4 ? format.m_eVAlignment : 2));
		style.setRotation(toFileRotation(format.m_eOrientation));
		style.setWrapText(format.m_bWrap);
		style.setIndention((short) format.getIndent());
		style.setShrinkToFit(format.m_bShrinkToFit);
		style.setLocked(format.m_bLocked);
		style.setHidden(format.m_bHidden);
		style.setQuotePrefixed(format.IsFirstSymbolApostrophe);
		styles.put(format, style);
		return style;
	}

	private HSSFFont font(Font font)
	{
		HSSFFont target = file.createFont();
		target.setFontName(font.m_name);
		// Passed unchanged, in 1/20 of a point.
		target.setFontHeight((short) font.m_nHeight);
		target.setBold(font.m_bBold);
		target.setItalic(font.m_bItalic);
		target.setStrikeout(font.m_bStrikeout);
		if (font.m_bUnderline)
			target.setUnderline(font.m_iUnderline == 2 ? HSSFFont.U_DOUBLE : font.m_iUnderline == -1 ? HSSFFont.U_SINGLE_ACCOUNTING
					: font.m_iUnderline == -2 ? HSSFFont.U_DOUBLE_ACCOUNTING : HSSFFont.U_SINGLE);
		if (font.m_bSubscript || font.m_bSuperscript)
			target.setTypeOffset(font.m_bSubscript ? HSSFFont.SS_SUB : HSSFFont.SS_SUPER);
		target.setColor(color(font.getColor(), HSSFFont.COLOR_NORMAL));
		target.setCharSet(font.m_iCharSet);
		return target;
	}

	/** The palette index of the colour in the file; the automatic colour, 0 in the book, is automatic there. */
	static short color(FontIndex color, short automatic)
	{
		return color == null || color.getIndex() == 0 ? automatic : color.getIndex();
	}

	static BorderStyle borderStyle(int style)
	{
		// Styles outside 1 to 13 write no border.
		return BorderStyle.valueOf((short) (style > 0 && style <= 13 ? style : 0));
	}

	/** The book turns stacked text to 91 and text turned clockwise to negative degrees; the file has 255 and -1 to -90 for them. */
	static short toFileRotation(int orientation)
	{
		// Example: 45 and -30 stay as they are, 91 becomes 255.
		return (short) (orientation == 91 ? 0xFF : orientation);
	}
}
