package pivot;

import org.w3c.dom.Element;

import R.Worksheet;
import R.XlsxNames;

/**
 * Reads the pivotTableDefinition parts of one sheet.
 */
public class PivotTableReader
{
	private final XlsxNames reader;
	private final Worksheet sheet;
	private final PivotCacheRegistry registry;

	public PivotTableReader(XlsxNames reader, Worksheet sheet, PivotCacheRegistry registry)
	{
		this.reader = reader;
		this.sheet = sheet;
		this.registry = registry;
	}

	public void read(PivotRange range, Element definition)
	{
		throw new UnsupportedOperationException("#15");
	}
}
