package R;

import app.filter.AutoFilterCriteria;
import app.filter.DataFilter;
import app.gfx.Font;
import app.gfx.FontIndex;
import app.gfx.Palette;

import com.mirafen.AutoFilter;
import com.mirafen.CellException;

import core.DataValidationImpl;
import core.LocaleInfo;
import core.ReferenceBuffer;
import core.ValueFormat;

import drawing.escher.DrawingApi;
import drawing.escher.ShapeImpl;
import drawing.escher.TextShape;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import model.RecordReader;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.model.InternalWorkbook;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.FilePassRecord;
import org.apache.poi.hssf.record.FooterRecord;
import org.apache.poi.hssf.record.HeaderRecord;
import org.apache.poi.hssf.record.AutoFilterInfoRecord;
import org.apache.poi.hssf.record.NameRecord;
import org.apache.poi.hssf.record.RecordBase;
import org.apache.poi.hssf.record.SCLRecord;
import org.apache.poi.hssf.record.UnknownRecord;
import org.apache.poi.hssf.record.PasswordRecord;
import org.apache.poi.hssf.record.ProtectRecord;
import org.apache.poi.hssf.record.WindowProtectRecord;
import org.apache.poi.hssf.record.aggregates.PageSettingsBlock;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFBorderFormatting;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFConditionalFormatting;
import org.apache.poi.hssf.usermodel.HSSFConditionalFormattingRule;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFFontFormatting;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFPatternFormatting;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSheetConditionalFormatting;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.CryptoFunctions;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ConditionType;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.PageMargin;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.PaneInformation;
import org.apache.poi.util.LittleEndian;

/**
 * Reads a legacy binary workbook (.xls, BIFF8) through HSSF into the book, which starts empty: the
 * palette, the sheets with their cells, formulas, formats, column and row info, merged cells, drawings
 * and charts, comments, validations, hyperlinks, views, page setup, conditional formats, AutoFilter and
 * protection, the names, the active sheet and the book's protection. An XOR-obfuscated file is
 * decrypted here; another encrypted file opens with the password that Biff8EncryptionKey holds.
 */
public class XlsReader
{
	private final BookContext environment;
	private final Workbook book;
	private final HSSFWorkbook file;
	/** Formulas are read in the notation of files, as XlsxNames reads them. */
	private final LocaleInfo fileLocale;
	private final HashMap<Short, CellFormat> formats = new HashMap<>();
	private XlsDrawingReader drawings;

	public XlsReader(BookContext environment, byte[] bytes) throws IOException
	{
		this.environment = environment;
		book = environment.bookImpl();
		// The stream is decrypted before HSSF opens it.
		file = new HSSFWorkbook(deobfuscate(bytes));
		fileLocale = book.getGroup().getBasicLocaleInfo(1073741828);
	}

	/** The file's container; an XOR-obfuscated workbook stream in it is decrypted and loses its FILEPASS, other encryption stays for HSSF. */
	private static POIFSFileSystem deobfuscate(byte[] bytes) throws IOException
	{
		POIFSFileSystem container = new POIFSFileSystem(new ByteArrayInputStream(bytes));
		// A container without a Workbook stream goes to HSSF as it is.
		if (!container.getRoot().hasEntry("Workbook"))
			return container;
		byte[] stream = container.createDocumentInputStream("Workbook").readAllBytes();
		ByteArrayOutputStream plain = new ByteArrayOutputStream(stream.length);
		// Records whose data stays plain (MS-XLS 2.2.10): BOF, USREXCL, FILELOCK, INTERFACEHDR, RRDINFO, RRDHEAD.
		List<Integer> plainRecords = List.of(0x0809, 0x0194, 0x0195, 0x00E1, 0x0196, 0x0138);
		RotatingXorCipher cipher = null;
		// start is the offset of a record's data, past its 4 byte header of id and length. start =
		// end plus the loop's += 4 moves to the next record's data. For example, a record at 0
		// with 10 bytes has data from 4 to 14, and the next record's data starts at 18.
		for (int start = 4; start <= stream.length; start += 4)
		{
			int sid = LittleEndian.getUShort(stream, start - 4);
			int end = start + LittleEndian.getUShort(stream, start - 2);
			if (sid == FilePassRecord.sid)
			{
				if (LittleEndian.getUShort(stream, start) != 0)
					return container;
				cipher = xorCipher(LittleEndian.getUShort(stream, start + 2), LittleEndian.getUShort(stream, start + 4));
			}
			else
			{
				if (cipher != null && !plainRecords.contains(sid))
				{
					// A byte's key index is its offset in the stream plus its record's data length; BOUNDSHEET's
					// first 4 bytes, the stream position of its sheet, stay plain.
					int from = sid == BoundSheetRecord.sid ? start + 4 : start;
					// For example, data at 100 of a 20 byte record starts at key index 120. For
					// BOUNDSHEET with 12 bytes at 100, decryption starts at 104 with key index
					// 116.
					cipher.seek(from + end - start);
					cipher.decrypt(stream, from, end);
				}
				// FILEPASS is the one record not copied, so HSSF reads the decrypted stream as
				// plain.
				plain.write(stream, start - 4, end - start + 4);
			}
			start = end;
		}
		// Without an XOR FILEPASS, the container is left as read.
		if (cipher != null)
			container.createOrUpdateDocument(new ByteArrayInputStream(plain.toByteArray()), "Workbook");
		return container;
	}

	/** The cipher of the password that Biff8EncryptionKey holds, or the format's default one, when it matches the file's key and verifier. */
	private static RotatingXorCipher xorCipher(int key, int verifier)
	{
		String password = Biff8EncryptionKey.getCurrentUserPassword();
		if (password == null)
			password = Decryptor.DEFAULT_PASSWORD;
		// A wrong password fails before any record is decrypted.
		if (key != CryptoFunctions.createXorKey1(password) || verifier != CryptoFunctions.createXorVerifier1(password))
			throw new EncryptedDocumentException("Supplied password is invalid for XOR obfuscation");
		byte[] xorArray = CryptoFunctions.createXorArray1(password);
		// The format rotates a byte three bits left before the XOR, the cipher after it: so its key bytes are turned three bits right.
		for (int i = 0; i < xorArray.length; i++)
			xorArray[i] = (byte) ((xorArray[i] & 0xFF) >>> 3 | xorArray[i] << 5);
		return new RotatingXorCipher(xorArray, xorArray.length);
	}

	public void read() throws Exception
	{
		// The 56 colours of the file, which files often change, take the places of the book's.
		HSSFPalette palette = file.getCustomPalette();
		// Indexes 0 to 7 keep the book's colours.
		for (short i = 8; i < 64; i++)
		{
			short[] rgb = palette.getColor(i).getTriplet();
			book.getPalette().setRGB(i, Palette.RGB(rgb[0], rgb[1], rgb[2]));
		}
		int count = file.getNumberOfSheets();
		environment.setNumSheets(count);
		for (int i = 0; i < count; i++)
		{
			Worksheet sheet = book.getSheetImpl(i);
			// Every sheet has its name before any cell is read, so a formula can name a sheet that
			// is read after its own.
			sheet.setSheetName(file.getSheetName(i), false, false);
			sheet.setHiddenState((short) file.getSheetVisibility(i).ordinal());
		}
		// This comes before the sheets, because the pictures of each sheet take their images from
		// the blip store of the drawing group.
		drawings = new XlsDrawingReader(book, file.getInternalWorkbook());
		for (int i = 0; i < count; i++)
		{
			// The view of a sheet is read into the view of the book while the sheet is the active one.
			environment.setSheet(i);
			readSheet(file.getSheetAt(i), book.getSheetImpl(i));
		}
		for (int i = 0; i < file.getNumberOfNames(); i++)
			readName(file.getNameRecord(i));
		// This comes after the names, because a sheet's filter region comes from its
		// _FilterDatabase name.
		for (int i = 0; i < count; i++)
			readAutoFilter(file.getSheetAt(i), book.getSheetImpl(i));
		InternalWorkbook globals = file.getInternalWorkbook();
		ProtectRecord structure = (ProtectRecord) globals.findFirstRecordBySid(ProtectRecord.sid);
		WindowProtectRecord windows = (WindowProtectRecord) globals.findFirstRecordBySid(WindowProtectRecord.sid);
		PasswordRecord password = (PasswordRecord) globals.findFirstRecordBySid(PasswordRecord.sid);
		// Structure protection is the top bit and window protection is bit 30. Either one makes
		// m_nProtection nonzero.
		book.m_nProtection = (structure != null && structure.getProtect() ? Integer.MIN_VALUE : 0) | (windows != null && windows.getProtect() ? 1 << 30 : 0);
		// The hash is kept only for a protected book, as its low 16 bits.
		book.m_nPasswordHash = book.m_nProtection != 0 && password != null ? (short) password.getPassword() : 0;
		// readSheet made each sheet the active one in turn. The file's active sheet is set last,
		// so it stays active.
		environment.setSheet(file.getActiveSheetIndex());
		book.finish();
	}

	private void readSheet(HSSFSheet source, Worksheet sheet) throws Exception
	{
		// The file's default width is in characters and the model's in 256ths of one, so 8 gives
		// 2048.
		sheet.setDefaultColumnWidth(source.getDefaultColumnWidth() * 256);
		sheet.setDefaultRowHeight(source.getDefaultRowHeight());
		// getColumnWidth is also in 256ths, so a column of the default width compares equal to
		// this.
		int defaultWidth = source.getDefaultColumnWidth() * 256;
		for (int c = 0; c < 256; c++)
		{
			HSSFCellStyle style = source.getColumnStyle(c);
			int width = source.getColumnWidth(c);
			boolean hidden = source.isColumnHidden(c);
			int level = source.getColumnOutlineLevel(c);
			// Only a column that differs from the default in style, width, hidden state or outline
			// level gets its own entry.
			if (style != null || width != defaultWidth || hidden || level != 0)
				sheet.setColFormat(c, c, false, width, format(style), level, false, hidden);
		}

		for (int r = source.getFirstRowNum(); r <= source.getLastRowNum(); r++)
		{
			HSSFRow sourceRow = source.getRow(r);
			if (sourceRow == null)
				continue;
			int height = sourceRow.getHeight();
			boolean customHeight = height != source.getDefaultRowHeight();
			// A row that differs from the default only in its cells gets no row info.
			if (customHeight || sourceRow.isFormatted() || sourceRow.getZeroHeight() || sourceRow.getOutlineLevel() != 0)
				sheet.setRowInfo(r, r, !customHeight, !customHeight && sheet.getDefaultRowHeight() == height, height,
						format(sourceRow.isFormatted() ? sourceRow.getRowStyle() : null), sourceRow.getOutlineLevel(), false, sourceRow.getZeroHeight());
			// A row with no cells keeps only its row info.
			if (sourceRow.getLastCellNum() <= 0)
				continue;
			Row row = sheet.initRow(r);
			// The first cell number is -1 for a row without cells, so 0 is the floor.
			for (int c = Math.max(sourceRow.getFirstCellNum(), 0); c < sourceRow.getLastCellNum(); c++)
			{
				HSSFCell source2 = sourceRow.getCell(c);
				if (source2 == null)
					continue;
				Cell cell = readCell(sheet, source2, r, c);
				cell.setFormat(format(source2.getCellStyle()));
				// The row grows to column c before the cell is set in it, and it shrinks once all
				// its cells are in.
				row.growCells(c);
				row.setCell(c, cell);
			}
			row.shrink();
		}

		for (CellRangeAddress range : source.getMergedRegions())
			sheet.mergeCellsDirect(range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn(), false);

		// The drawing first: POI gathers the drawing records of the sheet when it reads the comments.
		// The rows that fit their cells take their heights now rather than at the next paint, so that
		// the anchors read keep their offsets into them.
		if (sheet.dirtyRowFirst <= sheet.dirtyRowLast)
			environment.getSSView().setRowHeightAuto(sheet, sheet.dirtyRowFirst, 0, sheet.dirtyRowLast, 16383, true, true);
		sheet.clearDirtyRows();
		drawings.read(source, sheet);
		for (org.apache.poi.ss.usermodel.Comment comment : source.getCellComments().values())
			readComment((HSSFComment) comment, sheet);

		for (org.apache.poi.ss.usermodel.DataValidation validation : source.getDataValidations())
			readValidation((HSSFDataValidation) validation, sheet);
		// The cells keep the look of the file; a file's link is absolute or relative as the model reads its name.
		for (HSSFHyperlink link : source.getHyperlinkList())
			sheet.addHyperlink(link.getFirstRow(), link.getFirstColumn(), link.getLastRow(), link.getLastColumn(), link.getAddress(),
					link.getType() == HyperlinkType.DOCUMENT ? 0 : link.getType() == HyperlinkType.FILE ? -1 : 1, null, false, false);

		readSheetView(source);
		readPageSetup(source, sheet.getPrintInfo());
		readConditionalFormats(source, sheet);

		if (source.getProtect())
		{
			Worksheet.RWSheetImpl protection = sheet.getRWSheet();
			protection.setSheetLocked(true);
			protection.setProtectionPassword(source.getPassword());
		}
	}

	/** What the active view shows of the sheet: its top left cell, zoom, frozen or split panes, grid lines, headings, formulas and zeros. */
	private void readSheetView(HSSFSheet source)
	{
		SheetViewInfo info = environment.getSheetViewInfo();
		info.setSheetView(source.isDisplayFormulas(), source.isDisplayGridlines(), source.isDisplayRowColHeadings(), false, source.isDisplayZeros(), true,
				false, info.isShowOutlineSymbols(), false, source.isSelected(), source.getTopRow(), source.getLeftCol(), null);
		// HSSF has no getter for the zoom of a sheet, which its SCL record keeps as a fraction; HSSF reads the record as an unknown one.
		org.apache.poi.hssf.record.Record zoom = source.getSheet().findFirstRecordBySid(SCLRecord.sid);
		byte[] fraction = zoom == null ? null : zoom.serialize();
		// The serialized record starts with its 4 byte header, then the numerator and the
		// denominator. 3/4 gives 75 and 2/3 gives 66. A denominator of 0 or below leaves the zoom
		// as it is.
		if (fraction != null && LittleEndian.getShort(fraction, 6) > 0)
			info.setZoom((short) (LittleEndian.getShort(fraction, 4) * 100 / LittleEndian.getShort(fraction, 6)), null);
		// Frozen panes are split at rows and columns, others at twips; the cell given is the top left one of the bottom right pane.
		PaneInformation pane = source.getPaneInformation();
		if (pane != null)
			info.setPane(pane.isFreezePane(), pane.isFreezePane(), pane.getVerticalSplitPosition(), pane.getHorizontalSplitPosition(),
					pane.getHorizontalSplitTopRow(), pane.getVerticalSplitLeftColumn(), pane.getActivePane());
	}

	/**
	 * The print settings of the sheet. The paper, scale and orientation are left as they are where
	 * the file says that they are not set (the flag that POI calls valid settings).
	 */
	private static void readPageSetup(HSSFSheet source, SheetLayout layout)
	{
		layout.setHorizontalCentered(source.getHorizontallyCenter());
		layout.setVerticalCentered(source.getVerticallyCenter());
		layout.setShowRowHeadings(source.isPrintRowAndColumnHeadings());
		// The file has one flag for both row and column headings.
		layout.setShowColHeadings(source.isPrintRowAndColumnHeadings());
		layout.setShowGridLines(source.isPrintGridlines());
		layout.setLeftPageMargin(source.getMargin(PageMargin.LEFT));
		layout.setRightPageMargin(source.getMargin(PageMargin.RIGHT));
		layout.setTopPageMargin(source.getMargin(PageMargin.TOP));
		layout.setBottomPageMargin(source.getMargin(PageMargin.BOTTOM));
		layout.setFitToPage(source.getFitToPage());
		HSSFPrintSetup setup = source.getPrintSetup();
		layout.setHeaderPageMargin(setup.getHeaderMargin());
		layout.setFooterPageMargin(setup.getFooterMargin());
		if (!setup.getValidSettings())
		{
			layout.setPaperSize(setup.getPaperSize());
			layout.setScale(setup.getScale());
			layout.setLandscape(setup.getLandscape());
		}
		layout.setFirstPageNumber(setup.getPageStart());
		// usePage set means the file gives the first page number itself.
		layout.setAutoPageNumbering(!setup.getUsePage());
		layout.setFitToWidth(setup.getFitWidth());
		layout.setFitToHeight(setup.getFitHeight());
		layout.setLeftToRight(setup.getLeftToRight());
		layout.setNoColor(setup.getNoColor());
		// The records keep the text as it is, where HSSF's Header and Footer would split it into its sections.
		PageSettingsBlock settings = source.getSheet().getPageSettings();
		HeaderRecord header = settings.getHeader();
		FooterRecord footer = settings.getFooter();
		// An empty header or footer in the file is none in the book.
		layout.setFullHeaderString(header == null || header.getText().isEmpty() ? null : header.getText());
		layout.setFullFooterString(footer == null || footer.getText().isEmpty() ? null : footer.getText());
	}

	/**
	 * The rules of a cell value and of a formula over their areas, whose formulas are relative to the
	 * top left cell of the areas, each with the font, fill and border that it sets as the differential
	 * format of a rule read from a file. Other kinds of rules, of the newer records, are left out.
	 */
	private void readConditionalFormats(HSSFSheet source, Worksheet sheet) throws CellException
	{
		HSSFSheetConditionalFormatting formats = source.getSheetConditionalFormatting();
		for (int i = 0; i < formats.getNumConditionalFormattings(); i++)
		{
			HSSFConditionalFormatting block = formats.getConditionalFormattingAt(i);
			CellRangeAddress[] ranges = block.getFormattingRanges();
			ConstCellRange[] areas = new ConstCellRange[ranges.length];
			// The formulas are relative to the top left corner of all the areas together. For
			// example, B2:C5 and A4:A6 give row 1, column 0.
			int top = Integer.MAX_VALUE, left = Integer.MAX_VALUE;
			for (int n = 0; n < ranges.length; n++)
			{
				areas[n] = new CellRange(ranges[n].getFirstRow(), ranges[n].getFirstColumn(), ranges[n].getLastRow(), ranges[n].getLastColumn());
				top = Math.min(top, ranges[n].getFirstRow());
				left = Math.min(left, ranges[n].getFirstColumn());
			}
			List<ConditionalFormat> rules = new ArrayList<>();
			for (int n = 0; n < block.getNumberOfRules(); n++)
			{
				HSSFConditionalFormattingRule source2 = block.getRule(n);
				if (source2.getConditionType() != ConditionType.CELL_VALUE_IS && source2.getConditionType() != ConditionType.FORMULA)
					continue;
				ConditionalFormat rule = new ConditionalFormat(sheet);
				// 1 is a cell value rule and 2 a formula rule.
				rule.setType((short) (source2.getConditionType() == ConditionType.CELL_VALUE_IS ? 1 : 2));
				rule.setOperatorDrectly(source2.getComparisonOperation());
				rule.setFormula1(source2.getFormula1(), top, left);
				rule.setFormula2(source2.getFormula2(), top, left);
				rule.setCustomFormat(conditionFormat(source2, sheet));
				rules.add(rule);
			}
			// A block whose rules are all of other kinds adds nothing.
			if (!rules.isEmpty())
				sheet.addConditionalFormatsWithoutShrink(rules.toArray(new ConditionalFormat[0]), areas);
		}
	}

	/** The parts of the font, fill and border that the rule sets; a solid fill keeps its colour in the background colour, as files have it. */
	private static DxfFormat conditionFormat(HSSFConditionalFormattingRule source, Worksheet sheet)
	{
		DxfFormat dxf = new DxfFormat(sheet);
		HSSFFontFormatting font = source.getFontFormatting();
		if (font != null)
		{
			dxf.setIsFontDefined(true);
			dxf.setIsFontBoldDefined(font.isFontWeightModified());
			dxf.setIsFontBold(font.isBold());
			dxf.setIsFontItalicDefined(font.isFontStyleModified());
			dxf.setIsFontItalic(font.isItalic());
			dxf.setIsFontStrikeoutDefined(font.isFontCancellationModified());
			dxf.setIsFontStrikeout(font.isStruckout());
			short underline = font.getUnderlineType();
			dxf.setIsFontUnderlineDefined(font.isUnderlineTypeModified());
			// Double is 2, single accounting -1, double accounting -2 and none 0. Any other
			// underline is single, 1.
			dxf.setFontUnderline((short) (underline == HSSFFont.U_DOUBLE ? 2 : underline == HSSFFont.U_SINGLE_ACCOUNTING ? -1
					: underline == HSSFFont.U_DOUBLE_ACCOUNTING ? -2 : underline == HSSFFont.U_NONE ? 0 : 1));
			// A font without a colour of its own has -1 there.
			dxf.setIsFontColorDefined(font.getFontColorIndex() != -1);
			dxf.setFontColor(toColor(font.getFontColorIndex()));
		}
		HSSFPatternFormatting fill = source.getPatternFormatting();
		if (fill != null)
		{
			dxf.setIsPatternDefined(true);
			dxf.setIsFillPatternDefined(true);
			dxf.setFillPattern((byte) fill.getFillPattern());
			// Palette index 0, which the writer leaves, is no colour of the rule.
			short fore = fill.getFillPattern() == 1 ? fill.getFillBackgroundColor() : fill.getFillForegroundColor();
			short back = fill.getFillPattern() == 1 ? fill.getFillForegroundColor() : fill.getFillBackgroundColor();
			dxf.setIsPatternFGDefined(fore != 0);
			dxf.setFGColor(toColor(fore));
			dxf.setIsPatternBGDefined(back != 0);
			dxf.setBGColor(toColor(back));
		}
		HSSFBorderFormatting border = source.getBorderFormatting();
		if (border != null)
		{
			dxf.setIsBorderDefined(true);
			dxf.setIsLeftBorderDefined(true);
			dxf.setIsRightBorderDefined(true);
			dxf.setIsTopBorderDefined(true);
			dxf.setIsBottomBorderDefined(true);
			dxf.getBorder().m_nLeftStyle = (byte) border.getBorderLeft().getCode();
			dxf.getBorder().m_nLeftColor = toColor(border.getLeftBorderColor());
			dxf.getBorder().m_nRightStyle = (byte) border.getBorderRight().getCode();
			dxf.getBorder().m_nRightColor = toColor(border.getRightBorderColor());
			dxf.getBorder().m_nTopStyle = (byte) border.getBorderTop().getCode();
			dxf.getBorder().m_nTopColor = toColor(border.getTopBorderColor());
			dxf.getBorder().m_nBottomStyle = (byte) border.getBorderBottom().getCode();
			dxf.getBorder().m_nBottomColor = toColor(border.getBottomBorderColor());
		}
		return dxf;
	}

	/** The comment becomes a note of its cell over the anchor of the file, whose offsets are 1024ths of a column and 256ths of a row. */
	private void readComment(HSSFComment comment, Worksheet sheet) throws Exception
	{
		HSSFClientAnchor at = (HSSFClientAnchor) comment.getClientAnchor();
		DrawingApi drawing = sheet.getDrawingImpl().getAPI();
		ShapeImpl note = ((ShapeImpl.API) drawing.addShape(DrawingApi.eShapeComment, drawing.createShapeAnchor(at.getCol1() + at.getDx1() / 1024.0,
				at.getRow1() + at.getDy1() / 256.0, at.getCol2() + at.getDx2() / 1024.0, at.getRow2() + at.getDy2() / 256.0))).getShapeImpl();
		note.setText(comment.getString().getString());
		note.m_visible = comment.isVisible();
		((TextShape) note).setRow((short) comment.getRow());
		((TextShape) note).setCol((short) comment.getColumn());
		((TextShape) note).setAuthor(comment.getAuthor());
		// The cell of the note exists even where the file has no value there.
		sheet.newCell(comment.getRow(), comment.getColumn(), false, false, false);
	}

	/**
	 * The rule over its areas, whose cells check it as those of a rule set from the view do. The
	 * numbers of type, comparison and error style are the same in the file and the book; a fixed
	 * list comes back as one string of its items.
	 */
	private void readValidation(HSSFDataValidation source, Worksheet sheet) throws CellException
	{
		DataValidationConstraint constraint = source.getValidationConstraint();
		DataValidationImpl validation = new DataValidationImpl(sheet);
		validation.setType(constraint.getValidationType());
		validation.setOperator(constraint.getOperator());
		validation.setErrorStyle(source.getErrorStyle());
		validation.setErrorBoxTitle(source.getErrorBoxTitle());
		validation.setErrorBoxText(source.getErrorBoxText());
		validation.setPromtBoxTitle(source.getPromptBoxTitle());
		validation.setPromtBoxText(source.getPromptBoxText());
		String[] list = constraint.getExplicitListValues();
		// The items are joined with commas and quoted, with each quote doubled. For example, a and
		// b"c give "a,b""c".
		validation.setFormula1(list != null ? '"' + String.join(",", list).replace("\"", "\"\"") + '"' : constraint.getFormula1());
		validation.setFormula2(constraint.getFormula2());
		DatabaseRegion areas = new DatabaseRegion();
		for (CellRangeAddress range : source.getRegions().getCellRangeAddresses())
			areas.add(new CellArea(range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn()));
		validation.setRegion(areas);
		sheet.addValidation(validation);
		// Each area is checked by its own rule, which is read at its top left cell.
		for (int i = 0; i < validation.getAreaCount(); i++)
		{
			CellArea area = validation.getArea(i);
			ValidationFormat edit = new ValidationFormat(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
			String rule = validation.getValidationFormula1(area.getRow1(), area.getCol1());
			if (rule != null)
				edit.setValidationRule(book, rule, area.getRow1(), area.getCol1());
			edit.setValidationText(validation.getErrorBoxText());
			edit.setValidationErrorTitle(validation.getErrorBoxTitle());
			edit.setCellFormats(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		}
	}

	/** The cell with its value; a formula cell, also of an array, keeps the value of its last calculation until the book calculates. */
	private Cell readCell(Worksheet sheet, HSSFCell source, int r, int c) throws Exception
	{
		Cell cell;
		CellType type = source.getCellType();
		if (type == CellType.FORMULA)
		{
			Formula formula;
			// A reference into a sheet that the file no longer has, #REF!A1 as the file gives it, is the #REF! error.
			String text = source.getCellFormula().replaceAll("#REF!(#REF!|[$A-Z0-9]+(:[$A-Z0-9]+)?)", "#REF!");
			// An array formula is parsed at the top left cell of its range, whichever cell of the
			// range this is, and the range is then set on it.
			if (source.isPartOfArrayFormulaGroup())
			{
				CellRangeAddress range = source.getArrayFormulaRange();
				formula = book.getCalcEngine().parse(new ReferenceBuffer(book.getGroup(), new core.TextRun(text)), book, sheet,
						range.getFirstRow(), range.getFirstColumn(), 0x3000 | 0x4000 | 0x400000, null, fileLocale);
				formula.setArrayRange(book.getCalcEngine(), range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn());
			}
			else
				formula = book.getCalcEngine().parse(new ReferenceBuffer(book.getGroup(), new core.TextRun(text)), book, sheet, r, c,
						0x3000 | 0x400000, null, fileLocale);
			cell = sheet.newCalcCell(r, c, false, true, false);
			((FormulaCell) cell).setFormula(formula);
			// The switch reads the value cached with the formula. A formula with no cached value
			// of these types keeps none.
			type = source.getCachedFormulaResultType();
		}
		else
			cell = new Cell(sheet, book.getDefaultFormat());
		switch (type)
		{
		case NUMERIC:
			cell.setValue(source.getNumericCellValue());
			break;
		case STRING:
			cell.setValue(new core.TextRun(source.getStringCellValue()));
			break;
		case BOOLEAN:
			cell.setValue(source.getBooleanCellValue());
			break;
		case ERROR:
			cell.setError(toError(source.getErrorCellValue()));
			break;
		default:
			break;
		}
		return cell;
	}

	/** The model's number of the error with the BIFF code; an unknown code is #N/A. */
	static short toError(byte code)
	{
		for (int i = 0; i < XlsWriter.ERROR_CODES.length; i++)
			if (XlsWriter.ERROR_CODES[i] == code)
				return (short) (i + 1);
		return 7;
	}

	/** A range over all 256 columns of the file, as files keep a whole row such as print titles, is the whole row in the book. */
	private void readName(NameRecord name) throws Exception
	{
		Ptg[] tokens = name.getNameDefinition();
		// Function names and names without a definition are not kept.
		if (name.isFunctionName() || tokens.length == 0)
			return;
		for (Ptg token : tokens)
			if (token instanceof AreaPtgBase && ((AreaPtgBase) token).getFirstColumn() == 0 && ((AreaPtgBase) token).getLastColumn() == 255)
				((AreaPtgBase) token).setLastColumn(16383);
		// The new name goes after all the names the book has.
		DefinedName target = book.makeDefinedName(book.getDefinedNameCount());
		target.setFormula(book.getCalcEngine().parse(new ReferenceBuffer(book.getGroup(), new core.TextRun(HSSFFormulaParser.toFormulaString(file, tokens))),
				book, null, 0, 0, 4198400, null, book.getGroup().getBasicLocaleInfo(536870912)));
		target.setName(name.getNameText());
		target.setHidden(name.isHiddenName());
		// The file numbers sheets from 1. 0 is a name of the whole book.
		target.m_sheet = name.getSheetNumber() > 0 ? book.getSheet(name.getSheetNumber() - 1) : null;
	}

	/**
	 * The autofilter of a sheet with AUTOFILTERINFO over its _FilterDatabase, with the criteria of
	 * its AUTOFILTER records, which are set again as the view sets them so that the rows they hide are hidden.
	 */
	private void readAutoFilter(HSSFSheet source, Worksheet sheet) throws Exception
	{
		CellRect region = new CellRect();
		sheet.getDatabaseRegion(region);
		// A sheet needs both its filter region and AUTOFILTERINFO to get a filter.
		if (region.getAreaCount() == 0 || source.getSheet().findFirstRecordBySid(AutoFilterInfoRecord.sid) == null)
			return;
		DataFilter filter = sheet.getDataFilter();
		// Only the first area of the region is filtered.
		filter.startAutoFilter(new CellRange(region.getArea(0)));
		for (RecordBase record : source.getSheet().getRecords())
			if (record instanceof UnknownRecord && ((UnknownRecord) record).getSid() == 158)
			{
				byte[] data = ((UnknownRecord) record).serialize();
				filter.read(new RecordReader(Arrays.copyOfRange(data, 4, data.length)));
			}
		applyCriteria(filter);
	}

	/**
	 * startAutoFilter showed the rows again: the criteria read are set again as the view sets them,
	 * so that the rows they hide are hidden; a list of items shown has filtered already.
	 */
	static void applyCriteria(DataFilter filter) throws CellException
	{
		AutoFilter.Operator[] operators = AutoFilter.Operator.values();
		for (int i = 0; i < filter.getAutoFilterCount(); i++)
		{
			AutoFilterCriteria criteria = filter.getAutoFilter(i);
			if (criteria.isTopTenFilter())
				criteria.getAPI().setTopTen(criteria.isTop(), criteria.getTopValue(), criteria.isPercent());
			else if (criteria.getFilterType() != 2 && !criteria.isNullValue())
				criteria.getAPI().setFilter(operators[criteria.getFirstOperation()], criteria.getFirstFilterValue(),
						operators[criteria.getSecondOperation()], criteria.getSecondFilterValue(), criteria.isAndOperation());
		}
	}

	/** The book's format for the style of the file, made once for each style; null gives the default format. */
	private CellFormat format(HSSFCellStyle style) throws CellException
	{
		if (style == null)
			return book.getDefaultFormat();
		// Cells of one style share one format, keyed by the style's index.
		CellFormat known = formats.get(style.getIndex());
		if (known != null)
			return known;
		CellFormat format = new CellFormat();
		format.setValidationRule(book.getValidationRule(0));
		short id = style.getDataFormat();
		// Formats from 50 on, and built-in ones the book lacks, are parsed from the file's format
		// string.
		ValueFormat valueFormat = id < 50 ? book.getValueFormat(id) : null;
		if (valueFormat == null)
		{
			valueFormat = new ValueFormat(0, false);
			valueFormat.parse(book.getGroup(), new ReferenceBuffer(book.getGroup(), new core.TextRun(style.getDataFormatString())), null,
					book.getGroup().getBasicLocaleInfo(1073741825));
			valueFormat = book.newValueFormat(valueFormat);
		}
		format.setValueFormat(valueFormat);
		// Format 0 is General, which sets no number format of its own.
		format.m_bUseFormat = id != 0;
		format.setFont(book.newFont(font(style.getFont(file))));
		format.m_bUseFont = true;
		format.setPattern(style.getFillPattern().getCode(), toColor(style.getFillForegroundColor()), toColor(style.getFillBackgroundColor()));
		format.m_bUsePattern = true;
		format.m_border.m_nLeftStyle = (byte) style.getBorderLeft().getCode();
		format.m_border.m_nLeftColor = toColor(style.getLeftBorderColor());
		format.m_border.m_nRightStyle = (byte) style.getBorderRight().getCode();
		format.m_border.m_nRightColor = toColor(style.getRightBorderColor());
		format.m_border.m_nTopStyle = (byte) style.getBorderTop().getCode();
		format.m_border.m_nTopColor = toColor(style.getTopBorderColor());
		format.m_border.m_nBottomStyle = (byte) style.getBorderBottom().getCode();
		format.m_border.m_nBottomColor = toColor(style.getBottomBorderColor());
		format.m_bUseBorder = true;
		format.setHorizontalAlignment(style.getAlignment().getCode());
		format.m_eVAlignment = style.getVerticalAlignment().getCode();
		format.m_eOrientation = toRotation(style.getRotation());
		format.m_bWrap = style.getWrapText();
		format.setIndent(style.getIndention());
		format.m_bShrinkToFit = style.getShrinkToFit();
		format.m_bUseAlignmentAndWrap = true;
		format.m_bLocked = style.getLocked();
		format.m_bHidden = style.getHidden();
		format.m_bUseLockedAndHidden = true;
		format.IsFirstSymbolApostrophe = style.getQuotePrefixed();
		format = book.newFormat(format);
		formats.put(style.getIndex(), format);
		return format;
	}

	private Font font(HSSFFont source)
	{
		Font font = new Font(null);
		font.m_name = source.getFontName();
		font.m_nHeight = source.getFontHeight();
		font.m_bBold = source.getBold();
		font.m_bItalic = source.getItalic();
		font.m_bStrikeout = source.getStrikeout();
		byte underline = source.getUnderline();
		font.m_bUnderline = underline != HSSFFont.U_NONE;
		font.m_iUnderline = underline == HSSFFont.U_DOUBLE ? 2 : underline == HSSFFont.U_SINGLE_ACCOUNTING ? -1
				: underline == HSSFFont.U_DOUBLE_ACCOUNTING ? -2 : underline == HSSFFont.U_NONE ? 0 : 1;
		font.m_bSubscript = source.getTypeOffset() == HSSFFont.SS_SUB;
		font.m_bSuperscript = source.getTypeOffset() == HSSFFont.SS_SUPER;
		font.setColor(toColor(source.getColor()));
		font.m_iCharSet = source.getCharSet();
		return font;
	}

	/** The book's colour for the palette index of the file: those past the palette, the automatic ones, are 0. */
	static FontIndex toColor(short index)
	{
		// Indexes outside 0 to 63, such as 64 for the automatic colour, become 0.
		return new FontIndex(index >= 0 && index <= 63 ? index : 0);
	}

	/** The file's 255 is stacked text, 91 in the book; its -1 to -90, text turned clockwise, stay. */
	static short toRotation(short rotation)
	{
		return rotation == 0xFF ? 91 : rotation;
	}
}
