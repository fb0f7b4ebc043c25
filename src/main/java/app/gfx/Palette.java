package app.gfx;

public class Palette
{
	/** The RGB value of the colour with these red, green and blue parts (0 to 255). */
	public static int RGB(int red, int green, int blue)
	{
		// Parts outside 0 to 255 spill into their neighbours. For example, RGB(255, 128, 0) gives
		// 0xFF8000.
		return (red << 16) | (green << 8) | blue;
	}

	/**
	 * The colours by index: 8 to 63 the 56 indexed colours of a spreadsheet file, which a book may
	 * change; the others are those of the window, as the painters use them: 0 automatic text, 1 the
	 * window, 2 the face of buttons and headers, 3 button text, 4 black, 5 the marks drawn inverted,
	 * 6 and 7 the type markers of formulas and values; 64 links, 65 and 66 the grid when printed and
	 * on the screen, 67 the highlight, 71 the dark shadow, 72 the shadow and 73 the light of buttons
	 * and headers, 70 the marker of matrix cells, 74 the edge and 81 the face of a selected header,
	 * 75 the frame of a pivot selection, 76 the selection and 80 its tint over filled cells.
	 */
	private final int[] m_colors = {
		0x000000, 0xFFFFFF, 0xF0F0F0, 0x000000, 0x000000, 0x000000, 0x0000FF, 0x008000,
		0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
		0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
		0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
		0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
		0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
		0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
		0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333,
		0x0000FF, 0x000000, 0xD0D7E5, 0xFFFFFF, 0x404040, 0x000000, 0x800080, 0x696969,
		0xA0A0A0, 0xE3E3E3, 0x7A8FAF, 0x000000, 0xC6D9F0, 0x000000, 0x000000, 0x000000,
		0x3060A0, 0xD3DCE8 };

	/** The RGB value of a colour index. */
	public int getRGB(int index)
	{
		// There is no range check: the table holds indices 0 to 81, and any other index throws.
		return m_colors[index];
	}

	/**
	 * Any alpha part of rgb is dropped. Only the 56 colours of a book, 8 to 63, change: a file's list
	 * of indexed colours starts with eight fixed ones, whose places here are the window's.
	 */
	public void setRGB(int index, int rgb)
	{
		// Other indices are ignored without notice, so a file's colours never overwrite the
		// window's entries.
		if (index >= 8 && index < 64)
			m_colors[index] = rgb & 0xFFFFFF;
	}

	public int getRed(int index)
	{
		return getRValue(m_colors[index]);
	}

	public int getGreen(int index)
	{
		return getGValue(m_colors[index]);
	}

	public int getBlue(int index)
	{
		return getBValue(m_colors[index]);
	}

	/**
	 * The index, from first on, of the palette colour closest to rgb; only the 64 colours of the
	 * book take part, not those of the window.
	 */
	public int getNearestPaletteIndex(int rgb, int first)
	{
		int nearest = first;
		long nearestDistance = Long.MAX_VALUE;
		// A first past 63 skips the loop, and first comes back without being compared.
		for (int index = first; index < 64; index++)
		{
			int red = getRed(index) - getRValue(rgb);
			int green = getGreen(index) - getGValue(rgb);
			int blue = getBlue(index) - getBValue(rgb);
			// Squared distance is enough to order colours. From 0x102030 to 0x000000 it is 256 +
			// 1024 + 2304 = 3584.
			long distance = (long) red * red + (long) green * green + (long) blue * blue;
			// Strict less-than keeps the lowest index when two colours are equally near.
			if (distance < nearestDistance)
			{
				nearest = index;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/** The red part of an RGB value 0xRRGGBB. */
	public static int getRValue(int rgb)
	{
		// The mask drops any alpha part, along with the sign bits that the shift of a negative
		// value brings in.
		return (rgb >> 16) & 0xFF;
	}

	public static int getGValue(int rgb)
	{
		return (rgb >> 8) & 0xFF;
	}

	public static int getBValue(int rgb)
	{
		return rgb & 0xFF;
	}
}
