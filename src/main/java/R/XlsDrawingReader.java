package R;

import base.FormatException;

import drawing.escher.AutoShape;
import drawing.escher.Blip;
import drawing.escher.ClientAnchor;
import drawing.escher.DrawingFactory;
import drawing.escher.EscherRecordReader;
import drawing.escher.ImageDescriptor;
import drawing.escher.PictureShape;
import drawing.escher.ReaderClient;
import drawing.escher.ShapeContainer;
import drawing.escher.ShapeImpl;
import drawing.escher.TextboxShape;

import spreadsheet.SheetShapeAnchor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.model.InternalWorkbook;
import org.apache.poi.hssf.record.CommonObjectDataSubRecord;
import org.apache.poi.hssf.record.ContinueRecord;
import org.apache.poi.hssf.record.DrawingGroupRecord;
import org.apache.poi.hssf.record.DrawingRecord;
import org.apache.poi.hssf.record.ObjRecord;
import org.apache.poi.hssf.record.RecordBase;
import org.apache.poi.hssf.record.TextObjectRecord;
import org.apache.poi.hssf.record.UnknownRecord;
import org.apache.poi.hssf.record.chart.AreaRecord;
import org.apache.poi.hssf.record.chart.BarRecord;
import org.apache.poi.hssf.record.chart.ChartRecord;
import org.apache.poi.hssf.record.chart.LinkedDataRecord;
import org.apache.poi.hssf.usermodel.HSSFChart;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.formula.ExternSheetReferenceToken;
import org.apache.poi.ss.formula.ptg.AreaI;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;

/**
 * Reads the drawings of a legacy binary workbook (.xls): the drawing group of the book from its
 * MSODRAWINGGROUP records, then the drawing of each sheet from its MSODRAWING records, each shape
 * with the OBJ record that follows its client data and the TXO record that follows its text box.
 * Comments are left to the comment reader; a chart takes its type and series from its chart substream.
 */
class XlsDrawingReader implements ReaderClient
{
	private final Workbook book;
	private final InternalWorkbook file;
	private final EscherRecordReader reader = new EscherRecordReader(this);
	/** The records of the sheet being read, in file order, and the drawing record read now. */
	private List<RecordBase> records = Collections.emptyList();
	private int current;
	/** The data of the drawing record read now, from 0. */
	private byte[] buffer;
	/** The charts of the drawing read, in file order; null for one that is not kept. */
	private final List<ChartImpl> charts = new ArrayList<>();

	/** Reads the drawing group of file; a book with no drawings has none. */
	XlsDrawingReader(Workbook book, InternalWorkbook file) throws Exception
	{
		this.book = book;
		this.file = file;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		boolean inGroup = false;
		for (org.apache.poi.hssf.record.Record record : file.getRecords())
		{
			if (record instanceof DrawingGroupRecord)
				data.write(((DrawingGroupRecord) record).getRawData());
			else if (record instanceof ContinueRecord && inGroup)
				data.write(((ContinueRecord) record).getData());
			// A continue belongs to the group only while the run of group and continue records is
			// unbroken. A continue after any other record is skipped.
			inGroup = record instanceof DrawingGroupRecord || record instanceof ContinueRecord && inGroup;
		}
		// A book without MSODRAWINGGROUP records has no drawing group to read.
		if (data.size() > 0)
			reader.read(book.getDrawingGroupImpl(), null, data.toByteArray(), 0, data.size());
	}

	/** Reads the drawing of source into sheet, whose rows and columns have their sizes already; before POI gathers its records. */
	void read(HSSFSheet source, Worksheet sheet) throws Exception
	{
		records = source.getSheet().getRecords();
		int size = 0;
		for (int i = 0; i < records.size(); i++)
			if (chunk(i) != null)
				size = Math.max(size, chunk(i).length);
		if (size == 0)
			return;
		// Each chunk is copied to the start of buffer, so buffer needs the length of the largest
		// one. A sheet with no drawing records reads nothing.
		buffer = new byte[size];
		// Starts at -1, so the first call of getMoreBytes looks at record 0.
		current = -1;
		// charts holds only the charts of the sheet being read.
		charts.clear();
		reader.readDrawing(sheet, (DrawingFactory) sheet.getDrawingClient(), buffer, 0, getMoreBytes(sheet));
		// HSSF makes a chart of each chart record, in the order of the OBJ records of the charts read.
		HSSFChart[] read = HSSFChart.getSheetCharts(source);
		int n = 0;
		for (int i = 0; i < records.size(); i++)
			if (records.get(i) instanceof ChartRecord && n < charts.size())
			{
				ChartImpl chart = charts.get(n);
				// The chart's series come from the HSSF chart at the same position in file order.
				if (chart != null)
					readChart(chart, read[n], chartType(i), sheet);
				n++;
			}
	}

	/** The chart plots the series of source as a chart of the type, as a new chart of the view would. */
	private void readChart(ChartImpl chart, HSSFChart source, short type, Worksheet sheet)
	{
		HSSFChart.HSSFSeries[] series = source.getSeries();
		chart.plotSeries(series.length, type, (to, i) -> {
			readLink(to.getDimension(0), series[i].getDataName(), sheet);
			readLink(to.getDimension(1), series[i].getDataValues(), sheet);
			readLink(to.getDimension(2), series[i].getDataCategoryLabels(), sheet);
		});
	}

	/** The cells of a link to one range or cell of the book; a link to text typed in, to several ranges or to another book leaves the dimension without cells. */
	private void readLink(WorkbookDataSource.Dimension dimension, LinkedDataRecord link, Worksheet sheet)
	{
		Ptg[] tokens = link == null ? new Ptg[0] : link.getFormulaOfLink();
		// Only a single token can name one range or cell. No link reads as no tokens.
		if (tokens.length != 1)
			return;
		Worksheet at = sheet;
		if (tokens[0] instanceof ExternSheetReferenceToken)
		{
			// An index below 0, a sheet of another book, leaves the dimension without cells.
			int index = file.getFirstSheetIndexFromExternSheetIndex(((ExternSheetReferenceToken) tokens[0]).getExternSheetIndex());
			if (index < 0)
				return;
			at = book.getSheetImpl(index);
		}
		// A token of any other kind leaves the dimension as it is.
		if (tokens[0] instanceof AreaI)
		{
			AreaI area = (AreaI) tokens[0];
			dimension.set(at, area.getFirstRow(), area.getFirstColumn(), area.getLastRow(), area.getLastColumn());
		}
		else if (tokens[0] instanceof RefPtgBase)
		{
			RefPtgBase cell = (RefPtgBase) tokens[0];
			dimension.set(at, cell.getRow(), cell.getColumn(), cell.getRow(), cell.getColumn());
		}
	}

	/**
	 * The model's type of the first chart group after the chart record at index: a BAR record is a column
	 * chart (0) or a bar chart (4) on its side, AREA 2, and LINE, PIE and SCATTER, which HSSF keeps as
	 * unknown records, 1, 6 and 8; other types are drawn as columns.
	 */
	private short chartType(int index)
	{
		for (int i = index + 1; i < records.size() && !(records.get(i) instanceof ChartRecord); i++)
		{
			RecordBase record = records.get(i);
			// This is 0 for a record that HSSF knows, which matches none of the ids below.
			int sid = record instanceof UnknownRecord ? ((UnknownRecord) record).getSid() : 0;
			if (record instanceof BarRecord)
				return (short) (((BarRecord) record).isHorizontal() ? 4 : 0);
			if (record instanceof AreaRecord)
				return 2;
			if (sid == 0x1018 || sid == 0x1019 || sid == 0x101B)
				return (short) (sid == 0x1018 ? 1 : sid == 0x1019 ? 6 : 8);
		}
		return 0;
	}

	/** The data of the record at index, when it is a drawing record or a continue of one; otherwise null. */
	private byte[] chunk(int index)
	{
		RecordBase record = records.get(index);
		if (record instanceof DrawingRecord)
			return ((DrawingRecord) record).getRecordData();
		// A run of continues is followed back, record by record, to the drawing record before it.
		// A continue of any other record gives null.
		return record instanceof ContinueRecord && index > 0 && chunk(index - 1) != null ? ((ContinueRecord) record).getData() : null;
	}

	public int getMoreBytes(Object context) throws Exception
	{
		// Drawing records are handed over in file order. current is left on the record whose data
		// was copied, so the OBJ or TXO record read with a shape is the one right after it.
		while (++current < records.size())
		{
			byte[] data = chunk(current);
			if (data != null)
			{
				System.arraycopy(data, 0, buffer, 0, data.length);
				return data.length;
			}
		}
		// Running out of drawing records while the reader still asks for bytes means the drawing
		// is cut short.
		throw new FormatException();
	}

	/** The drawing read becomes the drawing of the sheet whose client made it. */
	public void initDrawingClient(DrawingFactory factory, ShapeContainer drawing)
	{
		Worksheet.fromDrawingClient(drawing.getClient()).setDrawingImpl((FieldHandler) drawing);
	}

	/** The text of the TXO record that follows the drawing record. */
	public void readClientTextbox(Object context, ShapeImpl shape, byte[] a, int ofs, int len) throws Exception
	{
		// The TXO record must follow the drawing record that held the text box. Any other record
		// there is a format error.
		if (!(records.get(current + 1) instanceof TextObjectRecord))
			throw new FormatException();
		TextObjectRecord text = (TextObjectRecord) records.get(current + 1);
		shape.createClientTextbox();
		// A TXO without a string gives an empty text.
		shape.m_ct.setText(text.getStr() == null ? "" : text.getStr().getString());
	}

	/** The cells of the anchor (flags, col1, dx1, row1, dy1, col2, dx2, row2, dy2), its offsets 1024ths of a column and 256ths of a row. */
	public ClientAnchor readClientAnchor(Object context, byte[] a, int ofs, int len)
	{
		Worksheet sheet = (Worksheet) context;
		ByteBuffer data = ByteBuffer.wrap(a, ofs, len).order(ByteOrder.LITTLE_ENDIAN);
		int flags = data.getShort();
		// The fields are unsigned 16 bit values. col1 2 with dx1 512 is column 2.5, and row1 4
		// with dy1 64 is row 4.25.
		int col1 = data.getShort() & 0xFFFF, dx1 = data.getShort() & 0xFFFF, row1 = data.getShort() & 0xFFFF, dy1 = data.getShort() & 0xFFFF;
		int col2 = data.getShort() & 0xFFFF, dx2 = data.getShort() & 0xFFFF, row2 = data.getShort() & 0xFFFF, dy2 = data.getShort() & 0xFFFF;
		SheetShapeAnchor anchor = SheetShapeAnchor.fromCells(sheet, col1 + dx1 / 1024.0, row1 + dy1 / 256.0, col2 + dx2 / 1024.0, row2 + dy2 / 256.0);
		// The shape keeps its place (1) or its size (2) when the cells under it change.
		anchor.m_bDontMove = (flags & 1) != 0;
		anchor.m_bDontSize = (flags & 2) != 0;
		return sheet.getDrawingClient().getClientAnchor(null, anchor);
	}

	/**
	 * The model's own shape for the kind in the OBJ record that follows: comments (0x19), read with the
	 * cells, are dropped; a chart (5) placed on the cells is a new chart, given its series once the drawing
	 * is read; a picture (8) shows the image of its blip; lines (1), rectangles
	 * (2), ovals (3), arcs (4), text boxes (6) and OfficeArt shapes (0x1E) placed on the cells become
	 * auto shapes of their OfficeArt shape type; groups and the rest stay as read.
	 */
	public ShapeImpl readClientData(Object context, ShapeImpl shape, byte[] a, int ofs, int len) throws Exception
	{
		// The OBJ record must follow the drawing record that held the client data. Its first
		// subrecord is the common object data, whose object type chooses the shape.
		if (!(records.get(current + 1) instanceof ObjRecord))
			throw new FormatException();
		int type = ((CommonObjectDataSubRecord) ((ObjRecord) records.get(current + 1)).getSubRecords().get(0)).getObjectType();
		// XlsReader reads the comments from HSSF, so their shapes are dropped here.
		if (type == 0x19)
			return null;
		// Without an anchor, a chart is not kept, and a picture or line stays the shape as read.
		ClientAnchor anchor = shape.getClientAnchorReadOnly();
		if (type == 5)
		{
			ChartImpl chart = anchor == null ? null : new ChartImpl(shape.m_dg, anchor);
			if (chart != null)
				chart.initProperties();
			// A chart that is not kept still takes its place as null. This keeps the n-th entry
			// paired with the n-th chart record and the n-th chart HSSF makes.
			charts.add(chart);
			return chart;
		}
		ShapeImpl kept;
		if (type == 8 && anchor != null)
		{
			PictureShape picture = new PictureShape(shape.m_dg, anchor);
			// Property 260 is the blip's place in the blip store, from 1.
			int blip = shape.getInt((short) 260);
			// A place of 0 means no blip, which gives a picture without an image.
			picture.setImageDescriptor(new ImageDescriptor(blip > 0 ? (Blip) shape.m_dg.m_dgg.m_imageTable.getObject(blip - 1) : null, false));
			kept = picture;
		}
		else if ((type >= 1 && type <= 4 || type == 6 || type == 0x1E) && anchor != null)
			// The OfficeArt shape type, from the type that EscherRecordReader.createShape gave the shape read.
			kept = new AutoShape(shape.m_dg, anchor, shape instanceof TextboxShape ? 75 : switch (shape.m_eType)
			{
			case 0 -> 1;
			case 1 -> 3;
			case 2 -> 20;
			case 3 -> 202;
			case 9 -> 0;
			default -> shape.m_eType;
			});
		else
			return shape;
		kept.initProperties();
		kept.m_bFlipH = shape.m_bFlipH;
		kept.m_bFlipV = shape.m_bFlipV;
		// The fill (385 colour, 443 filled) and line (448 colour, 508 drawn) of the file; the model's id of a drawn line is 447.
		if (shape.hasProperty((short) 385))
			kept.putInt((short) 385, shape.getInt((short) 385));
		if (shape.hasProperty((short) 443))
			kept.putBool((short) 443, shape.getBool((short) 443));
		if (shape.hasProperty((short) 448))
			kept.putInt((short) 448, shape.getInt((short) 448));
		if (shape.hasProperty((short) 508))
			kept.putBool((short) 447, shape.getBool((short) 508));
		return kept;
	}

	public Object getFileRecoveryCookie()
	{
		return book.getFileRecoveryCookie();
	}
}
