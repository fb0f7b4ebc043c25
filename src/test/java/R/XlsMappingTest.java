/*
 * Checks conversions between the book's own codes and the binary xls file's, using Apache POI
 * constants for the file side. Error codes, colours, text rotation and border styles go through
 * XlsReader and XlsWriter. Strings and RK numbers go through RecordWriter and RecordReader.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.RecordReader;
import model.RecordWriter;

import org.apache.poi.hssf.record.UnknownRecord;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.junit.jupiter.api.Test;

import app.gfx.FontIndex;
import core.TextRun;

class XlsMappingTest
{
	@Test
	void errorsColoursRotationsAndBordersMapBothWays()
	{
		assertAll(
				() -> assertEquals(2, XlsReader.toError(FormulaError.DIV0.getCode())),
				() -> assertEquals(7, XlsReader.toError(FormulaError.NA.getCode())),
				() -> assertEquals(FormulaError.REF.getCode(), XlsWriter.ERROR_CODES[4 - 1]),
				// The automatic colour is 0 in the book, 64 (or 0x7FFF for fonts) in the file.
				() -> assertEquals(HSSFFont.COLOR_NORMAL, XlsWriter.color(new FontIndex(0), HSSFFont.COLOR_NORMAL)),
				() -> assertEquals(13, XlsWriter.color(new FontIndex(0xFF0000, 13), (short) 64)),
				() -> assertEquals(0, XlsReader.toColor((short) 64).getIndex()),
				() -> assertEquals(10, XlsReader.toColor((short) 10).getIndex()),
				() -> assertEquals(0xFF, XlsWriter.toFileRotation(91)),
				() -> assertEquals(91, XlsReader.toRotation((short) 0xFF)),
				() -> assertEquals(-45, XlsReader.toRotation(XlsWriter.toFileRotation(-45))),
				() -> assertEquals(BorderStyle.NONE, XlsWriter.borderStyle(14)),
				() -> assertEquals(BorderStyle.MEDIUM_DASHED, XlsWriter.borderStyle(8)));
	}

	@Test
	void recordStringsTakeEightBitsWhenTheyCanAndRkNumbersDecode()
	{
		List<UnknownRecord> records = new ArrayList<>();
		RecordWriter writer = new RecordWriter(records);
		// Each string is prepared and then written into the record opened by start, and write
		// hands the finished record to the list.
		writer.start(158);
		writer.prepareString(new TextRun("\u00e9"));
		writer.writeString();
		writer.prepareString(new TextRun("\u03a9"));
		writer.writeString();
		writer.write();
		byte[] record = records.get(0).serialize();
		// The serialised record begins with a four-byte header, so the rest is the body. It holds
		// flag byte 0 and then 0xE9 for é, which fits in eight bits, then flag byte 1 and two
		// little-endian bytes for Ω.
		byte[] data = Arrays.copyOfRange(record, 4, record.length);
		RecordReader strings = new RecordReader(data);
		// RK: bit 1 marks a 30-bit integer, else the top of a double; bit 0 divides by 100.
		ByteBuffer rk = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(963 << 2 | 3).putInt(-5 << 2 | 2).putInt(0x3FF80000).putInt(0x3FF80001);
		RecordReader numbers = new RecordReader(rk.array());
		assertAll(
				() -> assertArrayEquals(new byte[] { 0, (byte) 0xE9, 1, (byte) 0xA9, 0x03 }, data),
				() -> assertEquals("\u00e9", strings.readString(1)),
				() -> assertEquals("\u03a9", strings.readString(1)),
				() -> assertEquals(9.63, numbers.getRK()),
				() -> assertEquals(-5, numbers.getRK()),
				() -> assertEquals(1.5, numbers.getRK()),
				() -> assertEquals(0.015, numbers.getRK()));
	}
}
