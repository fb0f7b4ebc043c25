package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ViewPaintTest
{
	@Test
	void paintsATypedValueInsideItsCell() throws Exception
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Rectangle valueCell = new Rectangle();
		Rectangle emptyCell = new Rectangle();
		// The panel paints only on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				View view = new View();
				view.setTextAsValue(1, 1, "8888");
				view.setSize(400, 300);
				view.doLayout();
				Graphics2D g = image.createGraphics();
				view.paint(g);
				g.dispose();
				view.rangeToPixels(1, 1, 1, 1, valueCell);
				view.rangeToPixels(1, 2, 1, 2, emptyCell);
			}
			catch (CellException e)
			{
				throw new IllegalStateException(e);
			}
		});
		assertAll(
				() -> assertTrue(darkPixels(image, valueCell) > 10),
				() -> assertEquals(0, darkPixels(image, emptyCell)));
	}

	/** The nearly black pixels inside the cell, within its grid lines. */
	private static int darkPixels(BufferedImage image, Rectangle cell)
	{
		int count = 0;
		for (int y = cell.y + 2; y < cell.y + cell.height - 1; y++)
		{
			for (int x = cell.x + 2; x < cell.x + cell.width - 1; x++)
			{
				int rgb = image.getRGB(x, y);
				if (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 200)
					count++;
			}
		}
		return count;
	}
}
