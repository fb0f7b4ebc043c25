/*
 * Serializes an in-memory chart model into chart XML text (the DrawingML chart namespace),
 * appending fragments to a StringWriter as it walks the model. SerializeChart is the entry point.
 * It stores the workbook, data source, chart and 3D flag in fields, then writes chartSpace and
 * descends through the chart, the plot area, each plot group and its series, data points, labels,
 * trendlines and error bars, then the axes and the legend. Small lookup methods turn the model's
 * numeric codes into schema strings. Shared helpers write shape properties, fills, lines, layout
 * and text. Because the fields are shared, two charts must not be serialized on one instance at
 * the same time.
 */
package R;

import chart.AreaFormat;
import chart.api.AxisApi;
import chart.AxisGroup;
import chart.api.AxisScale;
import chart.CategoryScale;
import chart.api.ChartDataSource;
import chart.ChartElement;
import chart.ChartLine;
import chart.ChartLocation;
import chart.ChartShapeFormat;
import chart.api.DataLabelApi;
import chart.api.DataPointApi;
import chart.api.DisplayUnitScale;
import chart.ErrorBars;
import chart.api.LegendApi;
import chart.LegendItem;
import chart.Marker;
import chart.api.PlotApi;
import chart.PrintInfo;
import chart.api.SeriesApi;
import chart.SeriesScale;
import chart.api.StockPlotGroup;
import chart.ThreeDFormat;
import chart.TimeScale;
import chart.api.TitleApi;
import chart.TrendLine;
import chart.UpDownBarFormat;
import chart.WallFormat;

import core.LocaleSettings;
import core.NumericValue;
import base.StringUtil;
import core.TextRun;
import core.ValueArray;
import core.ValueFormat;

import gfx.FillFormat;
import gfx.LineFormat;

import drawing.escher.ShapeFormat;

import com.mirafen.CellException;

import java.io.StringWriter;

public class ChartXmlWriter
{
	/**
	 * Chart currently being written; set by SerializeChart and read by getColorHex to reach the
	 * palette, so it must be set before any fill or line color is written.
	 */
	ChartImpl chartObject;
	/**
	 * Data source of the current chart; it is cast to WorkbookDataSource or DataSourceBase
	 * wherever series formulas, literal values, titles or value types are needed.
	 */
	private ChartDataSource dataSource;
	/**
	 * Workbook that owns the chart's worksheet; it is handed to each TextContainerWriter created
	 * for text blocks.
	 */
	private Workbook workbook;
	/**
	 * Plot-level 3D flag, used by writeDataLabelOptions to suppress label positions. The
	 * chart-type writers declare a local is3D taken from their own group, which shadows this
	 * field.
	 */
	private boolean is3D;
	/**
	 * Label position names indexed by position code minus one, so code 1 gives "outEnd" and code 9
	 * gives "bestFit"; code 0 means no position is written.
	 */
	private static String dataLabelPositions[] = {"outEnd", "inEnd", "ctr", 
														"inBase", "t", "b", "l", "r", "bestFit"};
	//axis types
	static int axisX = 0;
	/**
	 * These values are the indexes getAxisId and getAxisPosition switch on (0, 1, 2), so they must
	 * stay in step with those methods.
	 */
	static int axisY = 1;
	static int axisZ = 2;
	
	protected static double displayUnitValue = 60000;
	
	/**
	 * Writes one complete chartSpace document for chartObj. The fields are filled first because
	 * every helper reads them, and both the data source and the chart are prepared before any
	 * getter is read. Children follow the schema sequence: style, pivot source, chart, spPr, txPr,
	 * printSettings, extension list, userShapes.
	 */
	public void SerializeChart(StringWriter writer, ChartImpl chartObj)
	{
		// The workbook is reached through the worksheet that hosts the chart's drawing client, not
		// through chartObj itself.
		workbook = Worksheet.fromDrawingClient(chartObj.m_dg.getClient()).getBook();
		dataSource = chartObj.getDataSource();
		((WorkbookDataSource)dataSource).prepareForWrite();
		// Both prepare calls run before anything is written, so every value emitted below reflects
		// the prepared state.
		chartObj.getChart().prepareForFile();
		chartObject = chartObj;
		// This flag comes from the plot as a whole and can differ from an individual group's
		// do3Dimensional result.
		is3D = chartObject.getChart().getPlot().do3Dimensional();

		// No newlines are written between elements, so the document is a single line except inside
		// the shadow effect fragment.
		writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		writer.write("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");
		
		// write out the chart style attribute if it is specified, as the first element
		int style = chartObj.getStyle();
		// A style of 0 means none is set and the element is omitted; style 2 would give <c:style
		// val="2" />.
		if (style != 0)
			writer.write("<c:style val=\"" + style + "\" />");

		//pivot source
		writePivotSource(chartObj, writer);

		//title (we write anyway because we need autotitledeleted)
		writeChart(chartObj, writer);

		// The chart-level spPr comes from the chart's label element, that is, the area behind the
		// whole chart.
		writeElementFormat(chartObj.getChart().m_label, writer);

		writeTextProperties(chartObj.getChart().m_label, writer);

		//printinfo
		writePrintSettings(chartObj.getChart().getPrintInfo(), writer);

		//pivot options, ext lst
		writePivotOptions(chartObj, writer);

		//user shapes
		writeUserShapes(chartObj, writer);

		// Closing tag; every element opened above is closed before this point.
		writer.write("</c:chartSpace>");
	}
	
	private void writeUserShapes(ChartImpl chartObj, StringWriter writer)
	{
		// The relationship id is fixed as rId1, so the part holding the user shapes has to be
		// registered under that id for the reference to resolve.
		if (chartObj.getChart().getUserShapeRel() != null)
			writer.write("<c:userShapes r:id=\"rId1\"/>");
	}
	
	private void writePivotSource(ChartImpl chartObj, StringWriter writer)
	{
		// Pivot source text is prebuilt XML and is written verbatim without encoding, so it must
		// already be well-formed.
		String text = chartObj.getChart().getPivotSourceText();
		if (text != null)
		{
			writer.write(text);
		}
	}
	
	private void writePivotOptions(ChartImpl chartObj, StringWriter writer)
	{
		// When a pivot source exists, a fixed extension block is written with every drop-zone flag
		// set to 1; nothing in it depends on the chart's own settings.
		if (chartObj.getChart().getPivotSource() != null)
		{
			writer.write("<c:extLst><c:ext uri=\"{781A3756-C4B2-4CAC-9D66-4F8BD8637D16}\" xmlns:c14=\"http://schemas.microsoft.com/office/drawing/2007/8/2/chart\"><c14:pivotOptions><c14:dropZoneFilter val=\"1\" /><c14:dropZoneCategories val=\"1\" /><c14:dropZoneData val=\"1\" /><c14:dropZoneSeries val=\"1\" /><c14:dropZonesVisible val=\"1\" /></c14:pivotOptions></c:ext></c:extLst>");
		}				
	}
	
	private void writePivotFormats(ChartImpl chartObj, StringWriter writer)
	{
		// Like the pivot source, pivot formats are stored as ready XML and are written raw as the
		// first child of c:chart.
		String text = chartObj.getChart().getPivotFmtsText();
		if (text != null)
		{
			writer.write(text);
		}
	}
	
	private void writePrintSettings(PrintInfo info, StringWriter writer)
	{
		// printSettings is written for every chart, with margins before page setup as the schema
		// sequence requires.
		writer.write("<c:printSettings>");
		writePageMargins(info, writer);
		writePageSetup(info, writer);
		writer.write("</c:printSettings>");
	}
	
	private void writePageMargins(PrintInfo info, StringWriter writer)
	{
		// Margins go out with Java's default number formatting, so 0.75 becomes b="0.75" and a
		// whole value such as 1.0 becomes "1.0".
		writer.write("<c:pageMargins ");
		writer.write("b=\"" + info.getBottomMargin() + "\" ");
		writer.write("l=\"" + info.getLeftMargin() + "\" ");
		writer.write("r=\"" + info.getRightMargin() + "\" ");
		writer.write("t=\"" + info.getTopMargin() + "\" ");
		writer.write("header=\"" + info.getHeaderMargin() + "\" ");
		writer.write("footer=\"" + info.getFooterMargin() + "\" ");
		writer.write("/>");		
	}
	
	private void writePageSetup(PrintInfo info, StringWriter writer)
	{
		// Only attributes that differ from the defaults assumed here are written: letter paper,
		// landscape, colour, automatic numbering, no resolution and one copy.
		writer.write("<c:pageSetup ");
		
		short awPageCaption = info.getPaperSize();
		if (awPageCaption != PrintInfo.kPaperLetter)
			writer.write("paperSize=\"" + awPageCaption + "\" ");
		
		int awPageGrid = info.getStartPageNumber();
		// firstPageNumber appears only above 1; a start page of 3 writes firstPageNumber="3",
		// while 0 or 1 writes nothing.
		if (awPageGrid > 1)
			writer.write("firstPageNumber=\"" + awPageGrid + "\" ");

		if (!info.isLandscape())
			writer.write("orientation=\"portrait\" ");

		if (info.isNoColor())
			writer.write("blackAndWhite=\"1\" ");

		// useFirstPageNumber is set whenever automatic page numbering is off, so the explicit
		// start number takes effect.
		if (!info.isAutoPageNumbering())
			writer.write("useFirstPageNumber=\"1\" ");

		// The same local awSignatureDetachedSig holds the horizontal and then the vertical
		// resolution; zero or negative values are skipped.
		short awSignatureDetachedSig = info.m_sRes;
		if (awSignatureDetachedSig > 0)
			writer.write("horizontalDpi=\"" + awSignatureDetachedSig + "\" ");

		awSignatureDetachedSig = info.m_sVRes;
		if (awSignatureDetachedSig > 0)
			writer.write("verticalDpi=\"" + awSignatureDetachedSig + "\" ");

		// copies is written only for more than one copy; 1 or less leaves the attribute out.
		int numCopies = info.getNumCopies();
		if (numCopies > 1)
			writer.write("copies=\"" + numCopies + "\" ");

		writer.write("/>");		
	}

	/**
	 * Writes the c:chart body in schema order: pivot formats, title, autoTitleDeleted, 3D view and
	 * surfaces, plot area, legend, plotVisOnly and dispBlanksAs.
	 */
	private void writeChart(ChartImpl chartObj, StringWriter writer)
	{
		writer.write("<c:chart>");
		
		//pivot fmts
		writePivotFormats(chartObj, writer);
		
		// The title text from the data source drives both whether a title is written and, for
		// formula titles, the reference written inside it.
		String chartTitle = ((DataSourceBase)dataSource).getTitle();
		
		//write out the chart title, if any 
		writeTitle(chartObj.getChart().getTitle(), writer, chartTitle);		
		
		// autoTitleDeleted is written whenever the data source title is null or empty, even if
		// writeTitle still produced a title element because the title is visible.
		if (StringUtil.isNullOrEmpty(((DataSourceBase)dataSource).getTitle(),false))
			writer.write("<c:autoTitleDeleted val=\"1\"/>");
		
		//write out 3D properties if this is a 3D chart 
		if (chartObj.getChartModel().do3Dimensional())
		{
			//View3D properties
			writeView3D(chartObj.getChart().getPlot().getThreed(), writer);

			// write out the color information for the floor of the 3D chart. 
			writer.write("<c:floor>");
			// Each surface is written by writeAreaFormat, which needs the floor and wall objects
			// to be WallFormat instances or the casts throw.
			writeAreaFormat((WallFormat)chartObj.getChart().getPlot().getFloor(), writer);
			writer.write("</c:floor>");

			// write out the color information for the left wall of the 3D chart. 
			writer.write("<c:sideWall>");
			// Side and back walls are both taken from getWalls, so they always receive the same
			// spPr.
			writeAreaFormat((WallFormat)chartObj.getChart().getPlot().getWalls(), writer);
			writer.write("</c:sideWall>");

			// write out the color information for the back wall of the 3D chart. 
			writer.write("<c:backWall>");
			writeAreaFormat((WallFormat)chartObj.getChart().getPlot().getWalls(), writer);
			writer.write("</c:backWall>");
		}
				
		//write out plot
		writePlotArea(chartObj.getChart().getPlot(), writer);
		
		//write out the legend
		writeLegend(chartObj.getChart().getLegend(), writer);
		
		//Chart attributes
		if (chartObj.getChartModel().isPlotVisibleValuesOnly())
			writer.write("<c:plotVisOnly val=\"1\"/>");

		// The empty-value code is turned into gap, zero or span by getDispBlanksAs; this element
		// is written for every chart.
		writer.write("<c:dispBlanksAs val=\"" + getDispBlanksAs(chartObj.getChartModel().getPlotEmptyValuesType()) + "\"/>");
		
		writer.write("</c:chart>");
	}
	
	/**
	 * Maps the empty-cell plotting code: 0 gives "gap", 1 "zero", 2 "span"; any other code returns
	 * null.
	 */
	private String getDispBlanksAs(int emptyValuesType)
	{		
		switch (emptyValuesType)
		{
			case 0:
				return "gap";
			
			case 1:
				return "zero";
			
			case 2:
				return "span";
		}
		return null;
	}
	
	/**
	 * Writes c:title when chartTitle has text or the title is visible. An empty string counts as
	 * no content, and isVisible is only consulted when chartTitle is null or empty. Inside, the
	 * text comes first, then layout, then spPr.
	 */
	private void writeTitle(TitleApi title, StringWriter writer, String chartTitle)
	{
		boolean titleContentAvailable = (chartTitle != null && chartTitle.length() > 0);
		if (titleContentAvailable || title.isVisible())
		{
			writer.write("<c:title>");

			writeText(title, writer, chartTitle);
			
			writeLayout (title, writer);

			writeElementFormat (title, writer);

			writer.write("</c:title>");
		}		
	}
	
	/**
	 * Writes the plot area: layout, one chart-type element per plot group, axes unless a pie-like
	 * group appeared, and finally the plot's spPr when it is not the default backdrop.
	 */
	private void writePlotArea(PlotApi plot, StringWriter writer)
	{		
		writer.write("<c:plotArea>");
		
		//manual layout
		writeLayout(plot.m_label, writer);
		
		// Any pie, doughnut or of-pie group clears this flag, which drops the axes for the whole
		// plot area, including those of other groups.
		boolean drawAxes = true;

		// The group list is fetched again inside the loop, and each group must be a StockPlotGroup
		// for the cast to succeed.
		int plotGroupsSize = plot.getPlotGroups(false).getSize();
		
		for (int i = 0; i < plotGroupsSize; i++)
		{
			StockPlotGroup group = (StockPlotGroup)plot.getPlotGroups(false).getObject(i);
			
			// Group type codes: 0 and 4 are bars (0 vertical columns, 4 horizontal), 1 line, 2 and
			// 3 area, 6 pie, 7 doughnut, 8 scatter, 9 bubble, 10 of-pie. Any other code, such as
			// 5, writes nothing for that group.
			switch (group.getType())
			{
				case 0:
				case 4:
					writeBarChart(group, writer, group.getType() == 0);
					break;
					
				case 1:
					writeLineChart(group, writer);
					break;
					
				case 2:
				case 3:
					writeAreaChart(group, writer);
					break;
					
				case 6:
					drawAxes = false;
					writePieChart(group, writer);
					break;
					
				case 7:
					drawAxes = false;
					writeDoughnutChart(group, writer);
					break;
					
				case 8:
					writeScatterChart(group, writer);
					break;
					
				case 9:
					writeBubbleChart(group, writer);
					break;
				
				case 10:
					drawAxes = false;
					writeOfPieChart(group, writer);
					break;
			}
		}
		
		if (drawAxes)
		{
			// The first axis group is always written. A second group is written only when
			// getAxesCount reports more than one.
			writeAxes(plot.getAxesImpl(0), writer);
			if (plot.getAxesCount() > 1)
				writeAxes(plot.getAxesImpl(1), writer);
		}
		
		// isDefaultBackDropFormat(true) gates the plot spPr, so a default backdrop produces no
		// spPr here, unlike most other elements.
		if (!plot.m_label.isDefaultBackDropFormat(true))
			writeElementFormat(plot.m_label, writer);
	
		writer.write("</c:plotArea>");
	}

	
	/**
	 * Writes c:layout, adding manualLayout unless both location and size are automatic. Offset
	 * layouts write only x and y; other layouts write edge modes, x and y, and w and h when the
	 * size is manual. When checkLocation returns false, clearLocation is called after writing.
	 */
	private void writeLayout(ChartElement object, StringWriter writer)
	{
		writer.write("<c:layout>");
		
		boolean readPosition = object.checkLocation();
		
		ChartLocation.RWLocation rwPosition = object.getLocation().getRWLocation();
		
		//if not auto location and not auto size, then we write out manual layout
		if (!(rwPosition.isAutoLocation() && rwPosition.isAutoSize()))
		{
			writer.write("<c:manualLayout>");
			
			//if using offset, only write out x and y
			if (rwPosition.usesOffset())
			{
				writer.write("<c:x val=\"" + rwPosition.getXOffset() + "\"/>");
				writer.write("<c:y val=\"" + rwPosition.getYOffset() + "\"/>");
			}
			else
			{
				// "inner" or "outer"
				if (rwPosition.isInner())
					writer.write("<c:layoutTarget val=\"inner\"/>");
				
				// This is the same test as the enclosing one, so in the non-offset branch xMode,
				// yMode, x and y are written whenever manualLayout is.
				if (!rwPosition.isAutoLocation() || !rwPosition.isAutoSize())
				{				
					writer.write("<c:xMode val=\"edge\"/>");
					writer.write("<c:yMode val=\"edge\"/>");
					writer.write("<c:x val=\"" + rwPosition.getX() + "\"/>");
					writer.write("<c:y val=\"" + rwPosition.getY() + "\"/>");
				}
				
				//w and h
				if (!rwPosition.isAutoSize())
				{
					// Width and height follow only a manual size; a manual location with automatic
					// size gives x and y but no w or h.
					writer.write("<c:w val=\"" + rwPosition.getWidth() + "\"/>");
					writer.write("<c:h val=\"" + rwPosition.getHeight() + "\"/>");
				}
			}
		
			writer.write("</c:manualLayout>");
		}
	
		if (!readPosition)
			object.clearLocation();
		
		writer.write("</c:layout>");		
	}
	
	/**
	 * Scatter groups always use the lineMarker style. varyColors, the series and the axis ids
	 * follow in the order the schema requires.
	 */
	private void writeScatterChart(StockPlotGroup group, StringWriter writer)
	{
		writer.write("<c:scatterChart>");
		writer.write("<c:scatterStyle val=\"lineMarker\"/>");
		
		// BOPPOP properties
		writeVaryColors(group, writer);
		writeSeriesList(group, writer);

		// Axis ids
		writeAxisIds(group, writer);

		writer.write("</c:scatterChart>");
	}
	
	/**
	 * Doughnut charts carry no axis ids, matching writePlotArea dropping axes. The first slice
	 * angle and hole size come after the series.
	 */
	private void writeDoughnutChart(StockPlotGroup group, StringWriter writer)
	{
		writer.write("<c:doughnutChart>");

		// BOPPOP properties
		writeVaryColors(group, writer);
		writeSeriesList(group, writer);

		writer.write("<c:firstSliceAng val=\"" + group.getStartAngle() + "\"/>");
		writer.write("<c:holeSize val=\"" + group.getDoughnutPercent() + "\"/>");

		writer.write("</c:doughnutChart>");		
	}

	/**
	 * The bubble scale comes from the group's bubble size, and showNegBubbles is fixed at 1 for
	 * every bubble chart.
	 */
	private void writeBubbleChart(StockPlotGroup group, StringWriter writer)
	{
		writer.write("<c:bubbleChart>");

		// BOPPOP properties
		writeVaryColors(group, writer);
		writeSeriesList(group, writer);
		writer.write("<c:bubbleScale val=\"" + group.getBubbleSize() + "\"/>");
		writer.write("<c:showNegBubbles val=\"1\"/>");

		// Axis ids
		writeAxisIds(group, writer);

		writer.write("</c:bubbleChart>");
	}
	
	/**
	 * Writes a pie-of-pie or bar-of-pie group. When the split is automatic, only splitType "auto"
	 * is written. Otherwise splitPos depends on the split type: 2 uses the percent, 0 the
	 * position, 1 the value. Type 3 lists the custom points in custSplit. The second pie size and
	 * the series lines end the element.
	 */
	private void writeOfPieChart(StockPlotGroup group, StringWriter writer)
	{
		boolean isAuto = group.isBOPPOPAutoSplit();

		writer.write("<c:ofPieChart>");
		
		//Main pie or bar
		writer.write("<c:ofPieType val=\"" + (group.isBOPPOPTypeBar() ? "bar" : "pie") + "\"></c:ofPieType>");
		
		//vary colors and series
		writeVaryColors(group, writer);
		writeSeriesList(group, writer);
		
		//gap width
		writeGapWidth(group, writer);

		//split type and split position
		short splitType = group.getBOPPOPSplitType();
		writer.write("<c:splitType val=\"" + (isAuto ? "auto" : getSplitType(splitType)) + "\"></c:splitType>");
		
		if (!isAuto)
		{	
			switch (splitType)
			{
				case 2:
					writer.write("<c:splitPos val=\"" + group.getBOPPOPSplitPercent() + "\"></c:splitPos>");
					break;

				case 0:
					writer.write("<c:splitPos val=\"" + group.getBOPPOPSplitPosition() + "\"></c:splitPos>");
					break;

				case 1:
					writer.write("<c:splitPos val=\"" + group.getBOPPOPSplitValue() + "\"></c:splitPos>");
					break;

				case 3:
				{
					//cust_split
					writer.write("<c:custSplit>");
					
					// Custom splits take their point count from series 0, so the group needs at
					// least one series. If points 3 and 5 are flagged, two secondPiePt elements
					// with val 3 and 5 are written.
					int count = group.getSeries(0).getDataPointCount();
					
					for (int i = 0; i < count; i++ )
						if (group.isCustomSplit(i))
							writer.write("<c:secondPiePt val=\"" + i + "\"></c:secondPiePt>");
					
					writer.write("</c:custSplit>");
					break;					
				}
			}
		}
		
		// secondPieSize is written for every of-pie chart, automatic split or not.
		writer.write("<c:secondPieSize val=\"" + group.getBOPPOPSizePercent() + "\"></c:secondPieSize>");
		
		//Series lines
		writeLine("c:serLines", group.getSeriesLines(), writer);			
		
		writer.write("</c:ofPieChart>");		
	}
	
	/**
	 * Maps the split code: 0 "pos", 1 "val", 2 "percent", 3 "cust"; other codes return null.
	 */
	private String getSplitType(int splitType)
	{
		switch (splitType)
		{
			case 0:
				return "pos";
				
			case 1:
				return "val";
				
			case 2:
				return "percent";
				
			case 3:
				return "cust";
		}
		return null;
	}
	
	/**
	 * The 3D choice comes from the group itself. Only the 2D pie writes firstSliceAng.
	 */
	private void writePieChart(StockPlotGroup group, StringWriter writer)
	{
		boolean is3D = group.do3Dimensional();					
		
		writer.write(is3D ? "<c:pie3DChart>" : "<c:pieChart>");

		// BOPPOP properties
		writeVaryColors(group, writer);
		writeSeriesList(group, writer);

		if (!is3D)
			writer.write("<c:firstSliceAng val=\"" + group.getStartAngle() + "\"></c:firstSliceAng>");

		writer.write(is3D ? "</c:pie3DChart>" : "</c:pieChart>");		
	}
	
	/**
	 * A group whose doPercent is true is written as stockChart, and it skips grouping and
	 * varyColors. The rest become line or line3D charts. Markers are on only for plain 2D lines,
	 * gapDepth only in 3D, and high-low lines and up-down bars only in 2D.
	 */
	private void writeLineChart(StockPlotGroup group, StringWriter writer)
	{
		boolean is3D = group.do3Dimensional();					
		boolean isPercent = group.doPercent();					
		
		writer.write(isPercent ? "<c:stockChart>" : is3D ? "<c:line3DChart>" : "<c:lineChart>");

		// Grouping or stock template
		if (!isPercent)
			writeGrouping(group, writer);

		// BOPPOP properties
		if (!isPercent)
			writeVaryColors(group, writer);
		
		writeSeriesList(group, writer);

		// Markers and drop lines
		if ((!is3D) && (!isPercent))
			writer.write("<c:marker val=\"1\"></c:marker>");
		
		writeLine("c:dropLines", group.getStockDropLines(), writer);

		// Gap depth
		if (is3D)
			writer.write("<c:gapDepth val=\"" + group.getGapDepth() + "\"></c:gapDepth>");

		//HiLowLines
		if (!group.do3Dimensional())
			writeLine("c:hiLowLines", group.getStockHighLowLines(), writer);
		
		//write upDownBars only if is3D = false and hasUpDownBars = true
		writeUpDownBars(group, writer);

		// Axis ids
		writeAxisIds(group, writer);

		writer.write(isPercent ? "</c:stockChart>" : is3D ? "</c:line3DChart>" : "</c:lineChart>");		
		
	}
	
	/**
	 * Area groups write grouping, varyColors, the series, drop lines, then gapDepth in 3D and the
	 * axis ids.
	 */
	private void writeAreaChart(StockPlotGroup group, StringWriter writer)
	{
		boolean is3D = group.do3Dimensional();					
		
		writer.write(is3D ? "<c:area3DChart>" : "<c:areaChart>");

		// Grouping
		writeGrouping(group, writer);

		// BOPPOP properties
		writeVaryColors(group, writer);
		writeSeriesList(group, writer);

		// Drop lines
		writeLine("c:dropLines", group.getStockDropLines(), writer);

		// Gap depth
		if (is3D)
			writer.write("<c:gapDepth val=\"" + group.getGapDepth() + "\"></c:gapDepth>");

		// Axis ids
		writeAxisIds(group, writer);

		writer.write(is3D ? "</c:area3DChart>" : "</c:areaChart>");		
	}
	
	/**
	 * Writes a bar or column group; columns is true for type 0. Grouping is chosen in turn:
	 * stacked with percent gives percentStacked, stacked alone gives stacked, then clustered,
	 * otherwise standard.
	 */
	private void writeBarChart(StockPlotGroup group, StringWriter writer, boolean columns)
	{
		boolean is3D = group.do3Dimensional();		
		
		writer.write(is3D ? "<c:bar3DChart>" : "<c:barChart>");

		// BarDir
		writer.write((columns ? "<c:barDir val=\"col\"" : "<c:barDir val=\"bar\"") + " />");

		// Grouping
		String grouping;
		if (group.isStacked())
			grouping = group.isPercent() ? "percentStacked" : "stacked";
		else
			grouping = group.isClustered() ? "clustered" : "standard";
		writer.write("<c:grouping val=\"" + grouping + "\" />");

		// Vary colors and series
		writeVaryColors(group, writer);
		writeSeriesList(group, writer);
		
		// Gap width
		writeGapWidth(group, writer);

		//gap depth
		if (is3D)
			writer.write("<c:gapDepth val=\"" + group.getGapDepth() + "\"></c:gapDepth>");

		// Bar Gap Ratio
		int ratio = group.getBarGapRatio();
		// Overlap is the bar gap ratio negated: a ratio of -100 writes overlap 100, and 25 writes
		// -25. Zero is omitted.
		if (ratio != 0)
			writer.write("<c:overlap val=\"" + -ratio + "\"></c:overlap>");

		// Series lines
		writeLine("c:serLines", group.getSeriesLines(), writer);

		// Axis ids
		writeAxisIds(group, writer);

		if (is3D)
			writer.write("</c:bar3DChart>");
		else
			writer.write("</c:barChart>");

	}
		
	/**
	 * varyColors is written only when true; when it is absent the schema default applies.
	 */
	private void writeVaryColors(StockPlotGroup group, StringWriter writer)
	{
		if (group.isVaryColors())
			writer.write("<c:varyColors val=\"1\"></c:varyColors>");
	}
	
	/**
	 * A gap width of 150 is treated as the default and omitted; 100 writes <c:gapWidth val="100">.
	 */
	private void writeGapWidth(StockPlotGroup group, StringWriter writer)
	{
		int percent = group.getGapWidth();
		if (percent != 150)
			writer.write("<c:gapWidth val=\"" + percent + "\"></c:gapWidth>");
	}
	
	private void writeSeriesList(StockPlotGroup group, StringWriter writer)
	{
		//get series
		int length = group.getSeriesCount();
		
		for (int i = 0; i < length; i++)
		{		
			writeSeries(group.getSeries(i), writer);
		}
	}
		
	/**
	 * Writes one c:ser in schema order: idx, order, tx, spPr, type-specific flags, dPt, dLbls,
	 * trendlines, errBars, category and value data, bubble sizes, shape and smooth.
	 */
	private void writeSeries(SeriesApi series, StringWriter writer)
	{
		short type = series.getType();
		writer.write("<c:ser>");
		writer.write("<c:idx val=\"" + series.getIndex() + "\"/>");
		writer.write("<c:order val=\"" + series.getDisplayOrder() + "\"/>");
		
		WorkbookDataSource dataSourceImp = (WorkbookDataSource)dataSource;
		
		// Dimension 0 of the series source holds the name formula, and getName gives a literal
		// name.
		String seriesFormula = dataSourceImp.getSeriesSource(series.getIndex()).getDimension(0).getFormula(true);
		String seriesTitle = dataSourceImp.getSeriesSource(series.getIndex()).getName();
		// A tx element is written when either a formula or a name exists. A null formula falls
		// back to the literal name in c:v; otherwise a string reference to the formula is written.
		if (StringUtil.isNotNullOrEmpty(seriesFormula,false) || StringUtil.isNotNullOrEmpty(seriesTitle,false))
		{
			writer.write("<c:tx>");
			if (seriesFormula == null)				
				writer.write("<c:v>" + XmlEncoder.encodeXML(seriesTitle) + "</c:v>");
			else
				writeStrRef(seriesFormula, writer);
			writer.write("</c:tx>");
		}
		
		writeAreaFormat(series.getBackDrop(), writer);
		
		// Type codes match the plot-group codes: bars and bubbles (0, 4, 9) may invert negatives,
		// lines and scatter (1, 8) carry non-default markers, and pie and doughnut (6, 7) carry a
		// non-default explosion.
		switch (type)
		{
			case 0:
			case 4:
			case 9:
				if (series.isInvertNegative())
					writer.write("<c:invertIfNegative val=\"1\"></c:invertIfNegative>");
				break;

			case 1:
			case 8:
				if (!series.isDefaultMarker())
					writeMarker(series.m_marker, writer, series.getIndex());
				break;

			case 6:
			case 7:

				if (!series.isDefaultExplosion())
					writer.write("<c:explosion val=\"" + series.getExplosion() + "\"></c:explosion>");

				break;
		}

		writeDataPoints(series, writer);

		writeDataLabels(series, writer);

		int length = series.getTrendLineCount();
		for (int i = 0; i < length; i++)
		{
			TrendLine trend = series.getTrendLineImpl(i);
			
			writeTrendline(trend, writer);
		}

		// writeErrorBars treats its first argument as the plus bars, so indexes 2 and 3 are the y
		// plus and minus bars and 0 and 1 the x pair; y is written before x.
		writeErrorBars(series.getErrorBarsImpl(2), series.getErrorBarsImpl(3), "y", writer);
		writeErrorBars(series.getErrorBarsImpl(0), series.getErrorBarsImpl(1), "x", writer);

		// Categories come from dimension 2, values from dimension 1 and bubble sizes from
		// dimension 3. Scatter and bubble series use xVal and yVal tags. The value type is looked
		// up for series 0, so every series shares the first series's types.
		writeSeriesData(series, (type == 9 || type == 8) ? "c:xVal" : "c:cat", 2, dataSourceImp.getValueType(0, 2), writer);
		writeSeriesData(series, (type == 9 || type == 8) ? "c:yVal" : "c:val", 1, dataSourceImp.getValueType(0, 1), writer);

		if (type == 9)
			writeSeriesData(series, "c:bubbleSize", 3, dataSourceImp.getValueType(0, 3), writer);

		//Pyramid / Cylinder
		boolean isCylinder = series.isCylinder();
		boolean isPyramid = series.isPyramid();
		
		// Both flags give "cone", one alone gives "cylinder" or "pyramid", and neither writes no
		// shape element.
		if (isCylinder || isPyramid)
		{
			String shape; 
			if (isCylinder && isPyramid)
				shape = "cone";
			else if (isCylinder)
				shape = "cylinder";
			else
				shape = "pyramid";
			
			//write out the shape
			writer.write("<c:shape val=\"" + shape + "\"></c:shape>");
		}

		//smooth
		if (type == 1)
		{
			// Smoothing is written only for line series when set, and the value is Java's boolean
			// text "true".
			boolean smooth = series.isSmoothedLine();
			if (smooth)
			{
			writer.write("<c:smooth val=\"" + smooth + "\"></c:smooth>");
			}
		}
			
		writer.write("</c:ser>");
	}
	
	/**
	 * Writes a string reference to an XML-encoded formula without a cached value list.
	 */
	private void writeStrRef(String seriesTitleFormula, StringWriter writer)
	{
		writer.write("<c:strRef>");
		writer.write("<c:f>" + XmlEncoder.encodeXML(seriesTitleFormula) + "</c:f>");
		writer.write("</c:strRef>");
	}

	/**
	 * Automatic markers write nothing. A style of 0 ("none") writes only the symbol and skips size
	 * and spPr.
	 */
	private void writeMarker(Marker marker, StringWriter writer, int seriesIndex)
	{
		Marker.RWMarkerImpl rwMarker = marker.getRWMarker(seriesIndex);

		if (!rwMarker.isAuto())
		{
			writer.write("<c:marker>");
			
			writer.write("<c:symbol val=\"" + getMarkerSymbol(rwMarker.getStyle()) + "\"/>");
			if (rwMarker.getStyle() != 0)
			{
				writer.write("<c:size val=\"" + rwMarker.getSize() + "\"/>");
				
				if (!rwMarker.isDefaultFormat())
					writeShapeProperties(rwMarker, writer);
			}
			
			writer.write("</c:marker>");
			
		}		
	}
	
	/**
	 * Maps marker style codes to symbol names. Codes 3 and 10 both give "triangle", 7 and 11 both
	 * give "dash", and unknown codes return null.
	 */
	private String getMarkerSymbol(int symbol)
	{
		switch (symbol)
		{
			case 0:
				return "none";
				
			case 1:
				return "square";
				
			case 2:
				return "diamond";
				
			case 3:
			case 10:
				return "triangle";
				
			case 4:
				return "x";
				
			case 5:
				return "star";
				
			case 6:
				return "dot";
				
			case 7:
			case 11:
				return "dash";
				
			case 8:
				return "circle";
				
			case 9:
				return "plus";
		}
		return null;
	}

	/**
	 * Writes dPt only for points that have their own backdrop and at least one override:
	 * explosion, invert flag, marker, or a non-default fill or line. idx is the point's position
	 * in the series.
	 */
	private void writeDataPoints(SeriesApi series, StringWriter writer)
	{
		DataPointApi point;

		int length = series.getDataPointCount();
		for (int i = 0; i < length; i++)
		{
			point = series.getDataPoint(i);

			if (point.hasBackDrop())
			{
				// This shape format is built from the point's fill and line only to test whether
				// they differ from the default.
				ShapeFormat pDLI = new ChartShapeFormat(null, point.getBackDropImpl().getFill(), point.getBackDropImpl().getLineStyle());
				
				if (point.hasExplosion() || point.hasInvertNegative() || point.hasMarker() || (!pDLI.isDefaultFormat()))
				{
					writer.write("<c:dPt>");
					writer.write("<c:idx val=\"" + i + "\"/>");

					if (point.hasInvertNegative())
						writer.write("<c:invertIfNegative val=\"" + (point.isInvertNegative() ? 1 : 0) + "\"/>");
					if (point.hasMarker())
						writeMarker(point.getMarker(), writer, series.getIndex());
					if (point.hasExplosion())
						writer.write("<c:explosion val=\"" + point.getExplosion() + "\"/>");
					writeAreaFormat(point.getBackDropImpl(), writer);

					writer.write("</c:dPt>");
				}
			}
		}
	}

	/**
	 * dLbls appears when the series-level label type is non-zero or any point has its own label or
	 * style. Per-point dLbl elements come first. Then series-wide options and leader lines follow,
	 * or a delete when only individual points carry labels.
	 */
	private void writeDataLabels(SeriesApi series, StringWriter writer)
	{
		DataLabelApi label = series.getDataLabel();

		boolean hasDataLabels = (label.getStyleImpl().m_sType != 0);
		
		int length = series.getDataPointCount();

		if (!hasDataLabels)
		{
			DataPointApi pDPI;
			for (int i = 0; i < length; i++)
			{
				pDPI = series.getDataPointImpl(i);
				if (pDPI.m_dataLabel.hasLabel() || pDPI.m_dataLabel.hasStyle())
				{
					hasDataLabels = true;
					break;
				}
			}
		}

		if (hasDataLabels)
		{
			//write out dLbls
			writer.write("<c:dLbls>");

			for (int i = 0; i < length; i++)
				writeDataLabel(series, i, writer);

			if (label.getStyleImpl().m_sType != 0)
			{
				writeDataLabelOptions(label, writer);
 
				if (label.getLeaderLines().isVisible())
				{
					writer.write("<c:showLeaderLines val=\"1\"></c:showLeaderLines>");
					// writeLine checks visibility again, so this call always writes here because
					// of the test above.
					writeLine("c:leaderLines", label.getLeaderLines(), writer);
				}
			}
			else
				writeDelete(writer);
			
			writer.write("</c:dLbls>");
		}

	}

	/**
	 * Invisible lines produce no element; visible ones wrap the line's spPr in the given tag.
	 */
	private void writeLine(String tag, ChartLine line, StringWriter writer)
	{
		if (line.isVisible())
		{
			writer.write("<" + tag + ">");
			writeShapeProperties(line.getRWLine(), writer);
			writer.write("</" + tag + ">");
		}
	}

	/**
	 * Points with neither label nor style are skipped. Layout and custom text are written only
	 * when a label object exists, and the text only when the style is not automatic text.
	 */
	private void writeDataLabel(SeriesApi series, int index, StringWriter writer)
	{
		DataPointApi dataPoint = series.getDataPointImpl(index);
		if (dataPoint.m_dataLabel.hasLabel() || dataPoint.m_dataLabel.hasStyle())
		{
			writer.write("<c:dLbl>");
			//write out idx
			writer.write("<c:idx val=\"" + index + "\"></c:idx>");
			
			//manual layout
			if (dataPoint.m_dataLabel.hasLabel())
			{
				writeLayout(dataPoint.m_dataLabel.getLabelImpl(), writer);
				if (!dataPoint.m_dataLabel.getStyleImpl().isAutoText())
					writeText(dataPoint.m_dataLabel.getLabelImpl(), writer, null);
			}
			
			//writes out number format, text format, label position, etc
			writeDataLabelOptions(dataPoint.m_dataLabel, writer);
			
			writer.write("</c:dLbl>");
		}
	}
	
	/**
	 * Writes numFmt and txPr when a label object exists, then the position, the show flags and the
	 * separator, in schema order.
	 */
	private void writeDataLabelOptions(DataLabelApi dataLabel, StringWriter writer)
	{
		//NXY number format
		if (dataLabel.hasLabel())
			writeNumberFormat(dataLabel.getLabelImpl(), writer);
		
		//Text format, if any
		if (dataLabel.hasLabel())
			writeTextProperties(dataLabel.getLabelImpl(), writer);
		
		//label position
		short position = dataLabel.getStyleImpl().getPosition();
		// The position must be 0 to 9, or the array lookup throws. Position 3 gives "ctr". No
		// position is written when the plot is 3D.
		if ((position != 0) && (!is3D))
			writer.write("<c:dLblPos val=\"" + dataLabelPositions[position - 1] + "\"/>");

		//style
		if (dataLabel.hasLabel() || dataLabel.hasStyle())
		{
			short type = dataLabel.getStyleImpl().m_sType;

			// Label type bits: 4 value, 2 category name, 1 series name, 8 percent, 0x10 bubble
			// size. For example, type 6 writes showVal and showCatName.
			if ((type & 4) != 0)
				writer.write("<c:showVal val=\"1\"></c:showVal>");
			if ((type & 2) != 0)
				writer.write("<c:showCatName val=\"1\"></c:showCatName>");
			if ((type & 1) != 0)
				writer.write("<c:showSerName val=\"1\"></c:showSerName>");
			if ((type & 8) != 0)
				writer.write("<c:showPercent val=\"1\"></c:showPercent>");
			if ((type & 0x10) != 0)
				writer.write("<c:showBubbleSize val=\"1\"></c:showBubbleSize>");

			String separator = dataLabel.getStyleImpl().m_separator;
			if (separator != null)
			{
				//by default, we use , and carriage return
				boolean matches = false;
				// Type 10 (category name plus percent) defaults to a newline separator and every
				// other type to a comma. A matching separator is omitted: type 10 with "\n" writes
				// nothing, and type 4 with ";" writes <c:separator>;.
				if (type == 10)				
					matches = ("\n".equals(separator) ? true : false);
				else
					matches = (",".equals(separator) ? true : false);
					
				if (!matches)
					writer.write("<c:separator>" + XmlEncoder.encodeXML(separator) + "</c:separator>");
			}

		}
	}
	
	/**
	 * Only non-default formats are written. The format is rendered into a TextRun through the
	 * element's locale settings, XML-encoded, and paired with sourceLinked 1 or 0 from the link
	 * flag.
	 */
	private void writeNumberFormat(ChartElement numberFormat, StringWriter writer)
	{
		
		if (!numberFormat.isDefaultValueFormat())
		{
			
			writer.write("<c:numFmt ");
			ValueFormat valueFormat = numberFormat.m_valueFormat;
			TextRun text = new TextRun();
			LocaleSettings localeSettings = numberFormat.getGroup();
			valueFormat.unparse(localeSettings, localeSettings.getBasicLocaleInfo(), text);
			text.toString();
			writer.write("formatCode=\"" + XmlEncoder.encodeXML(text.toString()) + "\" ");
			writer.write("sourceLinked=\"" + (numberFormat.m_bValueFormatLinked ? "1" : "0") + "\"");
			writer.write("/>");
		}		
	}
	
	private void writeDelete(StringWriter writer)
	{
		writer.write("<c:delete val=\"1\"/>");		
	}
	
	/**
	 * Writes two axis ids, plus a third for 3D groups, using the same getAxisId as writeAxis so
	 * the ids line up with the axis elements.
	 */
	private void writeAxisIds(StockPlotGroup group, StringWriter writer)
	{
		AxisGroup axisGroup = group.getAxes();

		writer.write("<c:axId val=\"" + getAxisId(axisGroup, 0) + "\"/>");
		writer.write("<c:axId val=\"" + getAxisId(axisGroup, 1) + "\"/>");
		if (group.do3Dimensional())
			writer.write("<c:axId val=\"" + getAxisId(axisGroup, 2) + "\"/>");
	}
	
	/**
	 * Ids are the axis objects' hash codes, so the same object yields the same id in axId, the
	 * axis element and crossAx. The X axis of a non-primary group gets the fixed id 1, which
	 * writeAxis turns into a deleted axis. An unknown index returns -1.
	 */
	private int getAxisId(AxisGroup axisGroup, int axisIndex)
	{
		switch (axisIndex)
		{
			case 0:
				return axisGroup.isPrimary() ? axisGroup.getXAxisImpl().hashCode() : 1;

			case 1:
				return axisGroup.getYAxisImpl().hashCode();

			case 2:
				return axisGroup.getZAxisImpl().hashCode();
		}
		return -1;
	}
	
	/**
	 * Maps trendline type codes: -1 linear, 0 poly, 1 exp, 2 log, 3 power, 4 movingAvg; unknown
	 * codes give an empty string.
	 */
	private String getTrendlineType(int type)
	{
		switch(type)
		{
			case -1:
				return "linear";
			
			case 0:
				return "poly";
			
			case 1:
				return "exp";
			
			case 2:
				return "log";
				
			case 3:
				return "power";
				
			case 4:
				return "movingAvg";
		}
		
		return "";
	}

	/**
	 * Writes name, type, then order for polynomials or period for moving averages. Non-zero
	 * forecasts follow, then a manual intercept for exp, linear and poly only, the display flags,
	 * and the line spPr.
	 */
	private void writeTrendline(TrendLine trendLine, StringWriter writer)
	{
		writer.write("<c:trendline>");
		//name
		writer.write("<c:name>" + XmlEncoder.encodeXML(String.valueOf(trendLine.getName())) + "</c:name>");

		//getType value, and handle cases differently
		short type = trendLine.getType();
		writer.write("<c:trendlineType val=\"" + getTrendlineType(type) + "\"/>");

		switch (type)
		{	
			case 0:
				writer.write("<c:order val=\"" + trendLine.getOrder() + "\"/>");
				break;

			case 4:
				writer.write("<c:period val=\"" + trendLine.getPeriod() + "\"/>");
				break;
		}

		double value;
		value = trendLine.getForecastForward();
		if (value != 0.0)
			writer.write("<c:forward val=\"" + value + "\"/>");

		value = trendLine.getForecastBackward();
		if (value != 0.0)
			writer.write("<c:backward val=\"" + value + "\"/>");

		//intercept 
		if ((type == 1) || (type == -1) || (type == 0))
		{
			if (!trendLine.isAutoIntercept())
				writer.write("<c:intercept val=\"" + trendLine.getIntercept() + "\"/>");
		}

		if (trendLine.isDisplayRSquared())
			writer.write("<c:dispRSqr val=\"1\"/>");
		
		if (trendLine.isDisplayEquation())
			writer.write("<c:dispEq val=\"1\"/>");

		writeShapeProperties(trendLine.getRWLine(), writer);

		writer.write("</c:trendline>");
	}
	
	/**
	 * Maps the error source: 1 percentage, 2 fixedVal, 3 stdDev. Any other code also falls back to
	 * fixedVal.
	 */
	private String getErrorValueType(int source)
	{
		switch (source)
		{
			case 1:
				return "percentage";
				
			case 2:
				return "fixedVal";
				
			case 3:
				return "stdDev";
		}
		
		return "fixedVal";
	}
		

	/**
	 * Merges a plus and minus pair into one errBars element: both visible gives "both", otherwise
	 * "plus" or "minus". Value type, value and line come from the plus bars when they are visible,
	 * else from the minus bars. With only the minus bars visible, every setting comes from pred2.
	 */
	private void writeErrorBars(ErrorBars pred1, ErrorBars pred2, String direction, StringWriter writer)
	{
		boolean firstValid = pred1.isVisible();
		boolean secondValid = pred2.isVisible();

		if (firstValid || secondValid)
		{
			writer.write("<c:errBars>");
			writer.write("<c:errDir val=\"" + direction + "\"/>");
			writer.write("<c:errBarType val=\"" + (firstValid && secondValid ? "both"
															: (firstValid ? "plus" : "minus")) + "\"/>");

			ErrorBars pred = firstValid ? pred1 : pred2;

			writer.write("<c:errValType val=\"" + getErrorValueType(pred.getSource()) + "\"/>");
			if (!pred.isTeeTop())
				writer.write("<c:noEndCap val=\"0\"/>");
			
			writer.write("<c:val val=\"" + pred.getValue() + "\"/>");

			//get format
			if (firstValid)
				writeShapeProperties(pred1.getRWLine(), writer);
			else
				writeShapeProperties(pred2.getRWLine(), writer);

			writer.write("</c:errBars>");
		}
	}

	/**
	 * Literal values take precedence; when there are none, the formula is written as a
	 * multi-level, string or numeric reference. The title argument is the value type, compared
	 * case-insensitively with "text". A null formula writes nothing.
	 */
	private void writeSeriesData(SeriesApi series, String node, int axis, String title, StringWriter writer)
	{
		int index = series.getIndex();

		if (writeLiteralValues(series, node, index, axis, title, writer))
			return;

		String formula = ((WorkbookDataSource)dataSource).getSeriesSource(index).getDimension(axis).getFormula(true);
		if (formula != null)
		{
			writer.write("<" + node + ">");
			
			//if in multilevel_category
			if (((WorkbookDataSource)dataSource).isMultiLevelFormula(index, axis))
				writeMultiLevelStrRef(formula, writer);
			else
			if (title.equalsIgnoreCase("text"))
				writeStrRef(formula, writer);
			else
				writeNumRef(formula, writer);
			
			writer.write("</" + node + ">");
		}
	}

	private void writeMultiLevelStrRef(String seriesFormula, StringWriter writer)
	{
		writer.write("<c:multiLvlStrRef>");
		writer.write("<c:f>" + XmlEncoder.encodeXML(seriesFormula) + "</c:f>");
		writer.write("</c:multiLvlStrRef>");
	}

	/**
	 * A numeric reference is written with an empty numCache, so only the formula carries the data.
	 */
	private void writeNumRef(String dataSourceAddress, StringWriter writer)
	{
		writer.write("<c:numRef>");
		writer.write("<c:f>" + XmlEncoder.encodeXML(dataSourceAddress) + "</c:f>");
		writer.write("<c:numCache/>");
		writer.write("</c:numRef>");
	}
	
	/**
	 * Returns false when no literal array exists so the caller can fall back to a formula. Only
	 * row 0 is read. ptCount is the column count, but columns beyond row 0's length get no pt:
	 * five columns with a three-value row give ptCount 5 and points 0 to 2.
	 */
	private boolean writeLiteralValues(SeriesApi series, String node, int index, int axis, String title, StringWriter writer)
	{
		ValueArray valuesArray = ((WorkbookDataSource)dataSource).getValueArray(index, axis);

		if (valuesArray == null)
			return false;

		writer.write("<" + node + ">");

		// Anything other than "numeric" is written as a string literal.
		String dataRow = title.equalsIgnoreCase("numeric") ? "c:numLit" : "c:strLit";

		writer.write("<" + dataRow + ">");

		int length = valuesArray.getColCount();
		writer.write("<c:ptCount val=\"" + length + "\"></c:ptCount>");

		for (int i = 0; i < length; i++)
		{
			if (i < valuesArray.m_rows[0].length)
			{
				writer.write("<c:pt ");
				String text = "idx=\"" + i;
				writer.write(text);
				//closing the "idx" attribute of the c:pt element
				writer.write("\">");

				//value element
				writer.write("<c:v>");
				NumericValue value = valuesArray.m_rows[0][i];

				// Numeric values use getNumber and text values use getText with the data source's
				// format context. Any other type leaves c:v empty.
				if (title.equalsIgnoreCase("numeric"))
					writer.write(String.valueOf(value.getNumber()));
				else
				if (title.equalsIgnoreCase("text"))
				{
					TextRun text1 = new TextRun();
					value.getText(text1, ((WorkbookDataSource)dataSource).getFormatContext());
					writer.write(XmlEncoder.encodeXML(text1.toString()));
				}
				
				writer.write("</c:v>");
			
				writer.write("</c:pt>");
			}
		}

		writer.write("</" + dataRow + ">");

		writer.write("</" + node + ">");

		return true;
		
	}			

	/**
	 * Maps legend placement: 0 bottom, 1 top right, 2 top, 3 right, 4 left; other codes give null.
	 */
	private String getLegendPosition(int location)
	{
		String value;

		switch (location)
		{
			case 0:
				value = "b";
				break;

			case 1:
				value = "tr";
				break;

			case 2:
				value = "t";
				break;

			case 3:
				value = "r";
				break;

			case 4:
				value = "l";
				break;
			default:
				value = null;
		}
		return value;
	}
	
	/**
	 * A hidden legend writes nothing. Otherwise the position, each entry, the layout, spPr and
	 * txPr follow.
	 */
	private void writeLegend(LegendApi legend, StringWriter writer)
	{		
		if (legend.isVisible())
		{
			int length = legend.getItemCount();

			//intialize the position, text alignment, and fillbackground properties
			writer.write("<c:legend>");
			
			// Position	
			writer.write("<c:legendPos val=\"" + getLegendPosition(legend.getPlacement()) + "\"></c:legendPos>");
			
			LegendItem item;
			for (int i = 0; i < length; i++)
			{
				item = legend.getItemImpl(i);
				writeLegendEntry(item, i, writer);
			}
			
			//LegendPlacement
			writeLayout(legend, writer);
			
			//Display
			writeElementFormat(legend, writer);
			
			// Text format info
			writeTextProperties(legend, writer);
			
			writer.write("</c:legend>");
		}
	}
	
	private void writeLegendEntry(LegendItem item, int entry, StringWriter writer)
	{
		//we don't write this out if it not visible and doesn't have text format
		if ((!item.isVisible()) && (!item.hasLabel()))
			return;
		
		//write out legend entry info
		writer.write("<c:legendEntry>");
		// idx is the item's position in the legend list. A visible item without a label still gets
		// an entry holding only idx.
		writer.write("<c:idx val=\"" + entry + "\"></c:idx>");
		
		//iff not visible, then delete
		if (!item.isVisible())
			writeDelete(writer);		

		//text format
		if (item.hasLabel())
			writeTextProperties(item.getLabelImpl(), writer);
		
		writer.write("</c:legendEntry>");
		
	}	
	
	/**
	 * Both this method and writeElementFormat build a ChartShapeFormat from just a fill and a
	 * line, then defer to writeShapeProperties.
	 */
	protected void writeAreaFormat(AreaFormat format, StringWriter writer)
	{
		writeShapeProperties(new ChartShapeFormat(null, format.getFill(), format.getLineStyle()), writer);
	}
	
	protected void writeElementFormat(ChartElement object, StringWriter writer)
	{
		writeShapeProperties(new ChartShapeFormat(null, object.getFill(), object.getLineStyle()), writer);		
	}

	/**
	 * spPr is written even when no fill, line or shadow is used, giving an empty element. The
	 * fill, line and effects go in that order.
	 */
	protected void writeShapeProperties(ShapeFormat props, StringWriter writer)
	{
		writer.write("<c:spPr>");

		// fill
		if (props.isFillUsed())
			writeFill(props.getFill(), writer);

		// border
		if (props.isLineUsed())
			writeLineProperties(props.getPen(), writer);

		// effect list (shadow)
		writeEffects(props, writer);
		
		writer.write("</c:spPr>");				
	}

	/**
	 * A shadowed shape gets one fixed black outer shadow. No other shadow setting is read.
	 */
	private void writeEffects(ShapeFormat props, StringWriter writer)
	{
		// is shadow?
		if (props.isShadow())
			writer.write("<a:effectLst><a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"br\">\n"
								 + "<a:srgbClr val=\"000000\" />\n" + "</a:outerShdw>\n" + "</a:effectLst>");
	}

	/**
	 * Automatic fills write nothing. The checks run in order (solid, pattern, transparent) and the
	 * first match wins; anything else writes nothing.
	 */
	private void writeFill(FillFormat fillDescriptor, StringWriter writer)
	{
		if (fillDescriptor.isAuto())
			return;

		if (fillDescriptor.isSolid())
			writeFillColor(fillDescriptor, writer);
		else
		if (fillDescriptor.isPattern())
			writePatternFill(fillDescriptor, writer);
		else
		if (fillDescriptor.isTransparent())
			writeNoFill(writer);
	}

	private void  writeNoFill(StringWriter writer)
	{
		//write out no fill
		writer.write("<a:noFill/>");
	}
	
	/**
	 * A prebuilt gradient string is written raw in place of a solid fill.
	 */
	protected void writeFillColor(FillFormat fill, StringWriter writer)
	{
		//use the gradient if there is one
		String gradientFill = fill.getGradientString();
		if (gradientFill != null)
		{
			writer.write(gradientFill);
			return;
		}
		this.writeSolidFill(fill.getForegroundColor(), writer);
	}
	
	/**
	 * The argument goes through getColorHex, which looks it up in the chart palette, so it is used
	 * as a palette index.
	 */
	protected void writeSolidFill(int rgbColor, StringWriter writer)
	{
		writer.write("<a:solidFill>");
		writer.write("<a:srgbClr val=\"" + this.getColorHex(rgbColor) + "\"/>");
		writer.write("</a:solidFill>");
	}

	private void writeColorElement(String node, int fdcColor, StringWriter writer)
	{
		writer.write("<" + node + ">");
		writer.write("<a:srgbClr val=\"" + getColorHex(fdcColor) + "\"/>");
		writer.write("</" + node + ">");
	}
	
	/**
	 * Resolves the palette entry to RGB and formats it as exactly six hex digits through
	 * TextRun.appendHex.
	 */
	private String getColorHex(int colorIndex)
	{
		int rgbColor = chartObject.getPalette().getRGB(colorIndex);
		TextRun hex = new TextRun();
		hex.appendHex(rgbColor, 6);
		return hex.toString();
	}

	/**
	 * A pattern fill writes its preset name, then the foreground and background palette colors.
	 */
	private void writePatternFill(FillFormat fillDescriptor, StringWriter writer)
	{
		writer.write("<a:pattFill prst=\"");

		writer.write(getPatternPreset(fillDescriptor.getPattern()) + "\">");
		
		writeColorElement("a:fgClr", fillDescriptor.getForegroundColor(), writer);
		
		writeColorElement("a:bgClr", fillDescriptor.getBackgroundColor(), writer);
	
		writer.write("</a:pattFill>");
	}

	/**
	 * Maps pattern codes 0 to 47 to preset names; any other code returns null.
	 */
	private String getPatternPreset(int pattern)
	{
		String value;

		switch (pattern)
		{
			case 0:
				value = "pct5";
				break;
			case 1:
				value = "pct50";
				break;
			case 2:
				value = "ltDnDiag";
				break;
			case 3:
				value = "vert";
				break;
			case 4:
				value = "dashDnDiag";
				break;
			case 5:
				value = "zigZag";
				break;
			case 6:
				value = "divot";
				break;
			case 7:
				value = "smGrid";
				break;
			case 8:
				value = "pct10";
				break;
			case 9:
				value = "pct60";
				break;
			case 10:
				value = "ltUpDiag";
				break;
			case 11:
				value = "horz";
				break;
			case 12:
				value = "dashUpDiag";
				break;
			case 13:
				value = "wave";
				break;
			case 14:
				value = "dotGrid";
				break;
			case 15:
				value = "lgGrid";
				break;
			case 16:
				value = "pct20";
				break;
			case 17:
				value = "pct70";
				break;
			case 18:
				value = "dkDnDiag";
				break;
			case 19:
				value = "narVert";
				break;
			case 20:
				value = "dashHorz";
				break;
			case 21:
				value = "diagBrick";
				break;
			case 22:
				value = "dotDmnd";
				break;
			case 23:
				value = "smCheck";
				break;
			case 24:
				value = "pct25";
				break;
			case 25:
				value = "pct75";
				break;
			case 26:
				value = "dkUpDiag";
				break;
			case 27:
				value = "narHorz";
				break;
			case 28:
				value = "dashVert";
				break;
			case 29:
				value = "horzBrick";
				break;
			case 30:
				value = "shingle";
				break;
			case 31:
				value = "lgCheck";
				break;
			case 32:
				value = "pct30";
				break;
			case 33:
				value = "pct80";
				break;
			case 34:
				value = "wdDnDiag";
				break;
			case 35:
				value = "dkVert";
				break;
			case 36:
				value = "smConfetti";
				break;
			case 37:
				value = "weave";
				break;
			case 38:
				value = "trellis";
				break;
			case 39:
				value = "openDmnd";
				break;
			case 40:
				value = "pct40";
				break;
			case 41:
				value = "pct90";
				break;
			case 42:
				value = "wdUpDiag";
				break;
			case 43:
				value = "dkHorz";
				break;
			case 44:
				value = "lgConfetti";
				break;
			case 45:
				value = "plaid";
				break;
			case 46:
				value = "sphere";
				break;
			case 47:
				value = "solidDmnd";
				break;
				
			default:
				value = null;
		}

		return value;
	}
	
	/**
	 * Automatic lines write nothing. A zero width leaves out the w attribute (in EMUs).
	 * Transparent lines get noFill and no dash; others get a solid color and a dash preset when
	 * the style is not 1 (solid).
	 */
	private void writeLineProperties(LineFormat lineDescriptor, StringWriter writer)
	{
		if (!lineDescriptor.isAuto())
		{
			writer.write("<a:ln ");
			//write out width if not 0
			if (lineDescriptor.getWidthEMUs() != 0)
				writer.write("w=\"" + lineDescriptor.getWidthEMUs() + "\"");
			writer.write(">");
	
			if (lineDescriptor.isTransparent())
				this.writeNoFill(writer);
			else
			{
				if (!(lineDescriptor.isAuto()))
					this.writeSolidFill(lineDescriptor.getColor(), writer);
	
				//prstdash
				short style = (short) lineDescriptor.getStyle();
				if (style != 1)
					writer.write("<a:prstDash val=\"" + getDashPreset(style) + "\"></a:prstDash>");
			}
	
			writer.write("</a:ln>");
		}
	}
	
	/**
	 * Maps line style codes 1 to 9 to dash presets; other codes return null.
	 */
	private String getDashPreset(int lineStyle)
	{
		switch (lineStyle)
		{
			case 1:
				return "solid";

			case 2:
				return "dot";

			case 3:
				return "sysDash";

			case 4:
				return "dash";

			case 5:
				return "dashDot";

			case 6:
				return "lgDash";

			case 7:
				return "lgDashDot";

			case 8:
				return "lgDashDotDot";

			case 9:
				return "sysDashDotDot";
		}
		
		return null;
	}
	
	/**
	 * A primary group writes X, then Y, then Z when used; a secondary group writes Y before X. A
	 * CellException stops the remaining axes of that group and is only printed.
	 */
	private void writeAxes(AxisGroup axisImpl, StringWriter writer)
	{
		try
		{
			if (axisImpl.isPrimary())
			{
				writeAxis(axisImpl, axisX, axisY, writer);
				writeAxis(axisImpl, axisY, axisX, writer);
				if (axisImpl.usesZAxis())
					writeAxis(axisImpl, axisZ, axisY, writer);
			}
			else
			{
				writeAxis(axisImpl, axisY, axisX, writer);
				writeAxis(axisImpl, axisX, axisY, writer);
			}
		}
		catch (CellException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * axisIndex selects the axis to write (Y for axisY, Z for axisZ, else X). xAxisIndex selects
	 * the axis it crosses (Y for axisY, else X). The element name follows the scale type: 1 valAx,
	 * 2 dateAx, 3 serAx, anything else catAx.
	 */
	private void writeAxis(AxisGroup axisGroup, int axisIndex, int xAxisIndex, StringWriter writer) throws CellException
	{
		AxisApi axis = axisIndex != axisY
				? (axisIndex != axisZ ? axisGroup.getXAxisImpl() : axisGroup.getZAxisImpl())
				: axisGroup.getYAxisImpl();
		
		AxisApi xAxis = xAxisIndex != axisY ? axisGroup.getXAxisImpl() : axisGroup.getYAxisImpl();
		
		String nodeName = null;
		AxisScale scale = null;
		
		scale = axis.getScale();
		short scaleType = axis.getScale().getType();
		
		//get tag we need
		switch (scaleType) 
		{
			case 1:
			{
				nodeName = "c:valAx";
				break;
			}

			case 2:
			{
				nodeName = "c:dateAx";
				break;
			}

			case 3:
			{
				nodeName = "c:serAx";
				break;
			}

			default:
			{
				nodeName = "c:catAx";
				break;
			}
		}

		writer.write("<" + nodeName + ">");

		// Axis ID
		int id = this.getAxisId(axisGroup, axisIndex);
		// An id of 1 marks the X axis of a secondary group, and such an axis is written with a
		// delete flag below.
		writer.write("<c:axId val=\"" + id + "\"/>");
		
		// scale data
		writer.write("<c:scaling>");
		
		// Category and series scales write only orientation. Value scales add log base, max and
		// min, and date scales add max and min.
		switch (scaleType)
		{
			case 0:
			case 3:
				this.writeOrientation(scale, writer);
				break;

			case 1:
				this.writeValueScaling(axis.getValueScaleImpl(), writer);
				break;

			case 2:
				this.writeTimeScaling(axis.getTimeScaleImpl(), writer);
				break;
		}
		
		writer.write("</c:scaling>");

		// Delete
		if (id == 1 || !axis.isVisible())
			writeDelete(writer);

		// Axis position
		writer.write("<c:axPos val=\"" + getAxisPosition(axisGroup, axisIndex) + "\"/>");
		
		// Major and minor gridlines		
		writeLine("c:majorGridlines", axis.getMajorGrid(), writer);		
		writeLine("c:minorGridlines", axis.getMinorGrid(), writer);

		// The axis title comes from a workbook data source, with 0 for the primary group and 1 for
		// the secondary. A category-scale axis in a secondary group gets no title element.
		String axisTitle = null;
		if (dataSource instanceof WorkbookDataSource)
			axisTitle = ((WorkbookDataSource)dataSource).getAxisTitle((short)axisIndex, (axisGroup.isPrimary() ? 0 : 1));

		// check for category axis
		if ((scaleType != 0) || (axisGroup.isPrimary()))
			writeTitle(axis.getTitle(), writer, axisTitle);

		// Number format and source linked
		writeNumberFormat(axis.getLabels(), writer);
		
		// Major and minor tick mark
		if (!axis.getMajorTick().isDefaultStyle())
			writer.write("<c:majorTickMark val=\"" + getTickMark(axis.getMajorTick().getStyle()) + "\"/>");
		if (!axis.getMinorTick().isDefaultStyle())
			writer.write("<c:minorTickMark val=\"" + getTickMark(axis.getMinorTick().getStyle()) + "\"/>");
		
		// tickLblPos is written for every axis, while the tick marks above are written only when
		// not default.
		writer.write("<c:tickLblPos val=\"" + getTickLabelPosition(axis.getMajorTick().getLabelPosition()) + "\"/>");

		writeShapeProperties(axis.getRWLine(), writer);

		writeTextProperties(axis.getLabels(), writer);

		// crossAx names the axis this one crosses, using the same id scheme. writeCrosses then
		// reads the crossing settings from that other axis.
		writer.write("<c:crossAx val=\"" + this.getAxisId(axisGroup, xAxisIndex) + "\"/>");

		// Crosses
		writeCrosses(xAxis, axisGroup.isPrimary(), writer);

		// Others	
		if (scaleType == 1)
		{
			// Value axes write manual major and minor units. A display unit of 0 writes nothing,
			// -1 writes the custom value, and other codes give a built-in name.
			DisplayUnitScale valueAxis = axis.getValueScaleImpl();
		
			// Units
			if (!valueAxis.isAutoMajorUnit())
				writer.write("<c:majorUnit val=\"" + valueAxis.getMajorUnit() + "\"/>");
			if (!valueAxis.isAutoMinorUnit())
				writer.write("<c:minorUnit val=\"" + valueAxis.getMinorUnit() + "\"/>");

			// DisplayUnit
			if (valueAxis.displayUnit != 0)
			{
				// custom display unit
				if (valueAxis.displayUnit == -1)
					writer.write("<c:dispUnits><c:custUnit val=\"" + valueAxis.displayUnitValue + "\" /></c:dispUnits>");
				else
				{
					// built in display unit
					String displayUnit = getBuiltInUnit(valueAxis.displayUnit);

					writer.write("<c:dispUnits><c:builtInUnit val=\"" + displayUnit + "\" /></c:dispUnits>");
				}
			}
		}
		else
		{
			// An explicit auto string is used when present; otherwise auto is 1 for every axis
			// except series axes.
			String auto = axis.getAxisAuto();
			if (auto != null)
				writer.write("<c:auto val=\"" + auto + "\"/>");
			else
				if (scaleType != 3)
					writer.write("<c:auto val=\"1\"/>");

			String noMultiLevel_labels = axis.getNoMultiLvlLbl();

			if (scaleType == 0)
			{
				// Label offset
				int offset = axis.getSeriesScale().getOffset();
				// An offset of -1 means none is set, so lblOffset is omitted.
				if (offset != -1)
					writer.write("<c:lblOffset val=\"" + offset + "\"/>");

				if (noMultiLevel_labels != null)
					writer.write("<c:noMultiLvlLbl val=\"" + noMultiLevel_labels + "\"/>");
			}

			if (scaleType == 2)
			{
				TimeScale timeScaleImp = axis.getTimeScaleImpl();

				// Units
				if (!timeScaleImp.isAutoMajorUnit())
				{
					writer.write("<c:majorUnit val=\"" + timeScaleImp.getMajorUnitInterval() + "\"></c:majorUnit>");
					writer.write("<c:majorTimeUnit val=\"" + getTimeUnit(timeScaleImp.getMajorUnitType())
							+ "\"></c:majorTimeUnit>");
				}
			} 
			else
				if ((noMultiLevel_labels == null) && ((scaleType == 0) || 
						(scaleType == 3)))
				{
					// Tick label frequency and skip
					SeriesScale scaleImp = axis.getSeriesScale();
					// Tick skip values are written only for category and series axes without a
					// noMultiLvlLbl setting.
					writer.write("<c:tickLblSkip val=\"" + scaleImp.getTickLabelFrequency() + "\"/>");
					writer.write("<c:tickMarkSkip val=\"" + scaleImp.getTickFrequency() + "\"/>");				
				}
		}

		writer.write("</" + nodeName + ">");
	}
	
	/**
	 * Maps display unit codes 1 to 9 from hundreds to trillions; other codes return null.
	 */
	private String getBuiltInUnit(int unit)
	{
		String value = null;

		switch (unit)
		{
			case 1:
				value = "hundreds";
				break;
				
			case 2:
				value = "thousands";
				break;
			
			case 3:
				value = "tenThousands";
				break;
			case 4:
				value = "hundredThousands";
				break;
			case 5:
				value = "millions";
				break;
			case 6:
				value = "tenMillions";
				break;
			case 7:
				value = "hundredMillions";
				break;
			case 8:
				value = "billions";
				break;
			case 9:
				value = "trillions";
			}

		return value;
	}
	
	/**
	 * Time unit codes 0 to 4 give "days", 5 and 6 give "months", and 7 gives "years"; anything
	 * else returns null.
	 */
	private String getTimeUnit(int unitType)
	{
		String value;

		switch (unitType)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				value = "days";
				break;

			case 5:
			case 6:
				value = "months";
				break;

			case 7:
				value = "years";
				break;

			default:
				value = null;
		}

		return value;
	}
	
	private void writeOrientation(AxisScale formatSpec, StringWriter writer)
	{
		String orientation = formatSpec.isReverseOrder() ? "maxMin" : "minMax";

		writer.write("<c:orientation val=\"" + orientation + "\"/>");
	}

	/**
	 * The log base is always 10 when logarithmic. If a getter throws CellException, the elements
	 * already written stay and the exception is printed.
	 */
	private void writeValueScaling(DisplayUnitScale axisScale, StringWriter writer)
	{
		try
		{
			if (axisScale.isLogarithmic())
				writer.write("<c:logBase val=\"10\"/>");

			writeOrientation(axisScale, writer);

			if (!axisScale.isAutoMaximum())
				writer.write("<c:max val=\"" + axisScale.getMaximum() + "\"/>");

			if (!axisScale.isAutoMinimum())
				writer.write("<c:min val=\"" + axisScale.getMinimum() + "\"/>");
		} 
		catch (CellException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void writeTimeScaling(TimeScale timeScale, StringWriter writer)
	{
		try
		{
			writeOrientation(timeScale, writer);

			if (!timeScale.isAutoMaximum())
				writer.write("<c:max val=\"" + timeScale.getMaximum() + "\"></c:max>");

			if (!timeScale.isAutoMinimum())
				writer.write("<c:min val=\"" + timeScale.getMinimum() + "\"></c:min>");
		} 
		catch (CellException e) 
		{
			e.printStackTrace();
		}
	}	
		
	private String getTickLabelPosition(int labelPosition)
	{
		switch (labelPosition)
		{
			case 0:
				return "none";
				
			case 1:
				return "low";
				
			case 2:
				return "high";
				
			case 3:
				return "nextTo";
		}
		return null;
	}
	
	private String getTickMark(int tickStyle)
	{
		switch (tickStyle)
		{
			case 0:
				return "cross";

			case 1:
				return "in";

			case 2:
				return "none";

			case 3:
				return "out";
		}
		return null;
	}	

	/**
	 * A Y axis goes left or right when vertical and bottom or top otherwise, chosen by the primary
	 * flag. X and Z axes go left when the X axis is vertical, otherwise bottom.
	 */
	private String getAxisPosition(AxisGroup group, int axisType)
	{
		if (axisType == axisY)
		{
			boolean primary = group.isPrimary();
			if (group.getYAxisImpl().isVertical())
				return primary ? "l" : "r";
			return primary ? "b" : "t";
		}
		return group.getXAxisImpl().isVertical() ? "l" : "b";
	}	

	/**
	 * Checks in order: a secondary X axis crosses at max, then auto intersection gives autoZero,
	 * then a named crossing from getCrosses, else a numeric crossesAt. crossBetween is added only
	 * when the crossing axis has a category scale.
	 */
	private void writeCrosses(AxisApi axisImpl, boolean isPrimary, StringWriter writer) throws CellException
	{
		AxisScale formatSpec = axisImpl.getScale();
	
		String labels = getCrosses(formatSpec);
		
		if ((axisImpl.getType() == axisX) && !isPrimary)
			writer.write("<c:crosses val=\"max\"></c:crosses>");
		else
		if (formatSpec.m_bAutoIntersection)
			writer.write("<c:crosses val=\"autoZero\"></c:crosses>");
		else
		if (labels != null)
			writer.write("<c:crosses val=\"" + labels + "\"></c:crosses>");
		else
			writer.write("<c:crossesAt val=\"" + formatSpec.getIntersection() + "\"></c:crossesAt>");
		
		if (formatSpec.getType() == 0)
		{
			CategoryScale axis = axisImpl.getCategoryScaleImpl();

			writer.write("<c:crossBetween val=\"" + (axis.isCrossBetween() ? "between" : "midCat") + "\"></c:crossBetween>");
		}		
	}
	
	private String getCrosses(AxisScale spec)
	{
		if (spec.isCrossMax())
			return "max";

		if (spec.m_bCrossMin)
			return "min";

		if (spec.m_bAutoIntersection)
			return "autoZero";

		return null;
	}	

	/**
	 * A formula title with a non-null chartTitle becomes a string reference. Every other element,
	 * including formula titles without text, gets rich text.
	 */
	private void writeText(ChartElement object, StringWriter writer, String chartTitle)
	{
		if (object instanceof TitleApi)
		{
			TitleApi title = (TitleApi)object;

			if (title.isFormula() && chartTitle != null)
			{
				//<c:tx><c:strRef><c:f>chart title</c:f></c:strRef></c:tx>
				writer.write("<c:tx>");
				writer.write("<c:strRef>");
				writer.write("<c:f>");
				writer.write(XmlEncoder.encodeXML(chartTitle));
				writer.write("</c:f>");
				writer.write("</c:strRef>");
				writer.write("</c:tx>");
				return;
			}
		}

		writer.write("<c:tx>");
		writer.write("<c:rich>");

		writeTextContainer(object, writer);

		writer.write("</c:rich>");
		writer.write("</c:tx>");
	}
	
	private void writeTextProperties(ChartElement object, StringWriter writer)
	{
		// text property is always written out
		writer.write("<c:txPr>");
		writeTextContainer(object, writer);
		writer.write("</c:txPr>");
	}		
	
	/**
	 * A new TextContainerWriter is created for each text block, sharing this writer and the
	 * workbook.
	 */
	private void writeTextContainer(ChartElement object, StringWriter writer)
	{
		new TextContainerWriter(workbook, this).writeTextContainer(object, writer);
	}
	
	/**
	 * Unlike the bar writer, this grouping has no clustered option; unstacked groups are always
	 * "standard".
	 */
	private void writeGrouping(StockPlotGroup group, StringWriter writer)
	{
		//Grouping
		String grouping;
		if (group.isStacked())				
			grouping = group.isPercent() ? "percentStacked" : "stacked";
		else
			grouping = "standard";
		
		writer.write("<c:grouping val=\"" + grouping + "\"/>");		
	}
	
	/**
	 * Values equal to the assumed defaults are omitted: elevation 15, height 100, rotation 20, so
	 * an elevation of 30 writes rotX 30. depthPercent is written without perspective or when not
	 * 100. Right-angle axes replace perspective when it is off.
	 */
	private void writeView3D(ThreeDFormat threed, StringWriter writer)
	{
		boolean hasPerspective = false;
		
		writer.write("<c:view3D>");
		
		hasPerspective = threed.doUsePerspective();

		//Elevation
		int elevation = threed.getElevation();
		if (elevation != 15)
		{
			writer.write("<c:rotX val=\"" + elevation + "\"></c:rotX>");
		}

		//HeightRatio
		int heightRatio = threed.getHeightRatio();
		if (heightRatio != 100)
		{
			writer.write("<c:hPercent val=\"" + heightRatio + "\"></c:hPercent>");
		}

		//Rotation
		int rotation = threed.getRotation();
		if (rotation != 20)
		{
			writer.write("<c:rotY val=\"" + rotation + "\"></c:rotY>");
		}

		//DepthRatio
		int depthRatio = threed.getDepthRatio();
		if ((!hasPerspective) || (depthRatio != 100)) 
		{
			writer.write("<c:depthPercent val=\"" + depthRatio + "\"></c:depthPercent>");
		}

		if (!hasPerspective)
		{
			writer.write("<c:rAngAx val=\"1\"></c:rAngAx>");
		}
		else
		{
			writer.write("<c:perspective val=\"" + threed.getDistance() + "\"></c:perspective>");
		}
		
		writer.write("</c:view3D>");		
	}
	
	/**
	 * The up-down bars gap width is fixed at 150 rather than read from the group.
	 */
	private void writeUpDownBars(StockPlotGroup group, StringWriter writer)
	{
		if (!group.do3Dimensional() && group.isUpDownBarsVisible())
		{
			writer.write("<c:upDownBars>");
			//gapwidth is int
			writer.write("<c:gapWidth val=\"150\"></c:gapWidth>");

			//up and down bars
			writeUpBars(group, writer);
			writeDownBars(group, writer);
			
			writer.write("</c:upDownBars>");			
		}
	}
	
	/**
	 * The assertion enforces that writeUpDownBars checked visibility first; calling this for
	 * hidden bars throws.
	 */
	private void writeUpBars(StockPlotGroup group, StringWriter writer)
	{
		if (!group.isUpDownBarsVisible())
			throw new AssertionError();

		writer.write("<c:upBars>");
		writeAreaFormat((UpDownBarFormat)group.getStockUpBars(), writer);
		writer.write("</c:upBars>");
	}
	
	private void writeDownBars(StockPlotGroup group, StringWriter writer)
	{
		if (!group.isUpDownBarsVisible())
			throw new AssertionError();

		writer.write("<c:downBars>");
		writeAreaFormat((UpDownBarFormat)group.getStockDownBars(),writer);
		writer.write("</c:downBars>");
	}
	
}
