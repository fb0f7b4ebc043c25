/*
 * Builds workbooks through View, writes them out and loads the bytes into a fresh View to see what
 * survives. One test stays in memory with writeToBlob and readFromBlob. The other posts the book
 * to a local HTTP server through writeURL and reads back the request body that the server kept.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import app.gfx.Font;
import app.gfx.FontIndex;

class ViewWriteTest
{
	@Test
	void aWorkbookWrittenAsXlsxReadsBack() throws Exception
	{
		View view = new View(Locale.US);
		view.setText(0, 0, "Apples");
		view.setNumber(0, 1, 2.5);
		// B1 holds 2.5, so the formula reads back with the value 10.
		view.setFormula(1, 1, "B1*4");
		// Typed as text, the date is stored as a value, so the check is that its formatted text
		// reads back unchanged.
		view.setTextAsValue(2, 1, "1/5/2020");
		CellFormat format = view.getCellFormat(0, 0, 0, 0);
		R.CellFormat parts = format.getFormat();
		parts.setFont(new Font("Courier New", 240, true, false));
		parts.setPattern(1, new FontIndex(13), new FontIndex(9));
		parts.m_border.m_nBottomStyle = 2;
		view.setCellFormat(format, 0, 0, 0, 0);
		view.setColWidth(2, 2, 5000, false);
		view.getSelSheet().mergeCellsDirect(3, 0, 3, 2, false);
		view.setDefinedName("Price", "Sheet1!$B$1");

		View back = new View(Locale.US);
		back.readFromBlob(view.writeToBlob());
		R.CellFormat read = back.getCellFormat(0, 0, 0, 0).getFormat();
		RangeRef merged = back.getMergedCells()[0];
		assertAll(
				() -> assertEquals("Apples", back.getText(0, 0)),
				() -> assertEquals(2.5, back.getNumber(0, 1)),
				() -> assertEquals("B1*4", back.getFormula(1, 1)),
				() -> assertEquals(10, back.getNumber(1, 1)),
				() -> assertEquals("Sheet1!$B$1", back.getDefinedName("Price")),
				() -> assertEquals("1/5/2020", back.getFormattedText(2, 1)),
				() -> assertEquals("Courier New", read.getFont().m_name),
				() -> assertTrue(read.getFont().m_bBold),
				() -> assertEquals(13, read.m_nFGColor.getIndex()),
				() -> assertEquals(2, read.m_border.m_nBottomStyle),
				() -> assertEquals(5000, back.getColWidth(2)),
				() -> assertArrayEquals(new int[] { 3, 0, 3, 2 }, new int[] { merged.getRow1(), merged.getCol1(), merged.getRow2(), merged.getCol2() }));
	}

	@Test
	void aWorkbookWrittenToAnHttpAddressReachesTheServer() throws Exception
	{
		// Port 0 lets the system pick a free loopback port, which is then read from getAddress to
		// build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A one-slot array lets the handler lambda hand the body back, since a captured local must
		// be effectively final.
		byte[][] received = new byte[1][];
		server.createContext("/book", exchange -> {
			received[0] = exchange.getRequestBody().readAllBytes();
			// A length of -1 sends the 204 with no response body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		View view = new View(Locale.US);
		view.setNumber(0, 0, 5);
		try
		{
			view.writeURL("http://localhost:" + server.getAddress().getPort() + "/book", View.FileXLSX);
		}
		finally
		{
			// Stopping in finally frees the port even when writeURL throws.
			server.stop(0);
		}
		View back = new View(Locale.US);
		back.readFromBlob(received[0]);
		assertEquals(5, back.getNumber(0, 0));
	}
}
