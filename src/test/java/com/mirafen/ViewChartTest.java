/*
 * Builds charts from selected ranges through the View and reads them back through the
 * WorkbookDataSource behind each chart shape. Series and names come from the layout of the range
 * and follow later edits, inserts and deletes. Charts can be copied, removed or moved to a sheet
 * of their own. A refused call releases the chart's lock, the written package holds the chart on a
 * drawing, and a chart sheet paints.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import R.ChartImpl;
import R.WorkbookDataSource;
import chart.api.ChartFacade;
import shared.ChartViewEvent;
import shared.ChartViewListener;

class ViewChartTest
{
	private final View view = new View();

	private static WorkbookDataSource data(ChartShape chart)
	{
		return (WorkbookDataSource) ((ChartImpl) chart.getGrObject().getShapeImpl()).getDataSource();
	}

	@Test
	void chartsAddedCopiedRemovedAndMovedToAChartSheet() throws Exception
	{
		// A header row of names and a first column of categories over two series in columns.
		view.setText(0, 1, "North");
		view.setText(0, 2, "South");
		view.setText(1, 0, "Q1");
		view.setText(2, 0, "Q2");
		view.setNumber(1, 1, 10);
		view.setNumber(2, 2, 7);
		view.setSelection(0, 0, 2, 2);
		// A1:C3 has texts in its first row and first column, so it gives two series, columns B and
		// C, named from row 1. Each series takes its values as dimension 1 and categories A2:A3 as
		// dimension 2.
		ChartShape chart = view.addChart(4, 1, 14, 6);
		WorkbookDataSource data = data(chart);
		int[] events = new int[1];
		// children is replaced with a fresh Vector holding one listener, so the count covers only
		// the chart type change and the copy that follow, which together fire one viewChanged.
		view.children = new Vector<ChartViewListener>();
		view.children.add(new ChartViewListener()
		{
			public void selectionChanged(ChartViewEvent event)
			{
			}

			public void viewChanged(ChartViewEvent event)
			{
				events[0]++;
			}
		});
		((ChartImpl) chart.getGrObject().getShapeImpl()).getChartModel().setChartType((short) 1);
		// Chart bounds run first row, first column, last row, last column, and the copy keeps
		// chart type 1 and both series.
		view.copyChartTo(chart, 20, 1, 30, 6);
		assertAll(
				() -> assertEquals(2, data.getSeriesCount()),
				() -> assertEquals("North", data.getSeriesSource(0).getName()),
				() -> assertEquals("Sheet1!$C$2:$C$3", data.getSeriesSource(1).getDimension(1).getFormula(true)),
				() -> assertEquals("Sheet1!$A$2:$A$3", data.getSeriesSource(1).getDimension(2).getFormula(true)),
				() -> assertEquals(1, events[0]),
				() -> assertEquals(2, view.getChartCount()),
				() -> assertEquals(1, ((ChartImpl) view.getChart(1).getGrObject().getShapeImpl()).getChartModel().getChartType()),
				() -> assertEquals(2, data(view.getChart(1)).getSeriesCount()));
		view.removeChart(1);
		// With the copy removed, chartSheet moves the chart to a new sheet named Chart1 at index
		// 1, leaving Sheet1 with no charts. setChartSheet(0) then makes sheet 0 report a chart
		// sheet too.
		view.chartSheet(chart, "Chart1");
		R.Worksheet chartSheet = view.getBookModel().getBook().getSheet(1);
		view.setChartSheet(0);
		assertAll(
				() -> assertEquals(0, view.getChartCount()),
				() -> assertEquals("Chart1", view.getSheetName(1)),
				() -> assertTrue(chartSheet.isChartSheet()),
				() -> assertEquals(2, chartSheet.getChartSheetFcChartImpl().getChartModel().getSeriesCount()),
				() -> assertTrue(view.getBookModel().getBook().getSheet(0).isChartSheet()));
	}

	@Test
	void aRefusedSeriesIndexLeavesTheChartUnlocked() throws Exception
	{
		view.setNumber(1, 1, 10);
		view.setSelection(1, 1, 2, 1);
		ChartFacade chart = ((ChartImpl) view.addChart(4, 1, 14, 6).getGrObject().getShapeImpl()).getChartModel();
		// Series index 99 is refused with CellException; the other thread below can take the lock
		// only if the refused call released it.
		assertThrows(CellException.class, () -> chart.getSeriesType(99));
		// Another thread still gets the chart's lock.
		CompletableFuture.runAsync(() -> {
			chart.getLock();
			chart.releaseLock();
		}).get(5, TimeUnit.SECONDS);
	}

	@Test
	void seriesFollowTheirCells() throws Exception
	{
		// A range wider than high makes a series of each row; without texts it has no names.
		view.setNumber(0, 0, 1);
		view.setNumber(0, 1, 2);
		view.setNumber(0, 2, 3);
		view.setNumber(1, 0, 4);
		view.setSelection(0, 0, 1, 2);
		WorkbookDataSource data = data(view.addChart(3, 0, 10, 4));
		// A1:C2 gives one series per row, so before is A2's 4. C2 = A2*2 reaches the series as 80
		// once A2 is 40.
		double before = data.getSeries(1).getValue(0);
		view.setNumber(1, 0, 40);
		view.setFormula(1, 2, "A2*2");
		assertAll(
				() -> assertEquals(2, data.getSeriesCount()),
				() -> assertEquals(null, data.getSeriesSource(0).getName()),
				() -> assertEquals(4, before),
				() -> assertEquals(40, data.getSeries(1).getValue(0)),
				() -> assertEquals(80, data.getSeries(1).getValue(2)));
		// The ranges move as formulas do: a row inserted above the second series, then the first one deleted.
		view.insertRange(1, 0, 1, 0, View.ShiftRows);
		// Inserting row 1 moves the second series to A3:C3. Deleting row 0 then brings it to A2:C2
		// and empties the first series, whose row is gone.
		String moved = data.getSeriesSource(1).getDimension(1).getFormula(true);
		view.deleteRange(0, 0, 0, 0, View.ShiftRows);
		assertAll(
				() -> assertEquals("Sheet1!$A$3:$C$3", moved),
				() -> assertEquals("Sheet1!$A$2:$C$2", data.getSeriesSource(1).getDimension(1).getFormula(true)),
				() -> assertEquals(40, data.getSeries(1).getValue(0)),
				() -> assertEquals(0, data.getSeries(0).getCount()));
	}

	@Test
	void aWrittenWorkbookHoldsItsChartOnADrawing() throws Exception
	{
		view.setText(0, 1, "North");
		view.setNumber(1, 1, 10);
		view.setNumber(2, 1, 7);
		view.setSelection(0, 1, 2, 1);
		view.addChart(4, 1, 14, 6);
		java.util.Map<String, String> parts = new java.util.HashMap<>();
		// writeToBlob returns the book as a zip package, and each part is read whole as UTF-8 text
		// into the map under its path.
		try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(view.writeToBlob())))
		{
			for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null;)
				parts.put(entry.getName(), new String(zip.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
		}
		assertAll(
				() -> assertTrue(parts.get("xl/worksheets/sheet1.xml").contains("<drawing r:id=\"rId1\"/>")),
				() -> assertTrue(parts.get("xl/worksheets/_rels/sheet1.xml.rels").contains("Target=\"../drawings/drawing1.xml\"")),
				() -> assertTrue(parts.get("xl/drawings/drawing1.xml").contains("<xdr:from><xdr:col>1</xdr:col><xdr:colOff>0</xdr:colOff><xdr:row>4</xdr:row>")),
				() -> assertTrue(parts.get("xl/drawings/_rels/drawing1.xml.rels").contains("Target=\"../charts/chart1.xml\"")),
				() -> assertTrue(parts.get("xl/charts/chart1.xml").contains("Sheet1!$B$2:$B$3")),
				() -> assertTrue(parts.get("[Content_Types].xml").contains("/xl/charts/chart1.xml")),
				// Charts take the colours of their series from the theme.
				() -> assertTrue(parts.get("xl/theme/theme1.xml").contains("<a:accent1><a:srgbClr val=\"4F81BD\"/>")));
	}

	@Test
	void aChartSheetIsPaintedWithItsChart() throws Exception
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		// Layout and painting run on the Swing event thread. invokeAndWait reports an exception
		// thrown there to this thread, and checked ones are wrapped because a Runnable cannot
		// throw them.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				view.setNumber(0, 0, 1);
				view.setNumber(1, 0, 2);
				view.setSelection(0, 0, 1, 0);
				view.chartSheet(view.addChart(3, 0, 10, 4), "Chart1");
				view.setSheet(1);
				view.setSize(400, 300);
				view.doLayout();
				Graphics2D graphics = image.createGraphics();
				view.paint(graphics);
				graphics.dispose();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		// A TYPE_INT_RGB image starts all black. Fewer than a quarter of its 120,000 pixels left
		// black means the sheet and its chart were painted over it.
		int black = 0;
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 400; x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0)
					black++;
		assertTrue(black < 400 * 300 / 4, black + " black pixels");
	}
}
