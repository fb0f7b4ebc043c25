package render;

import app.gfx.Bounds;
import app.gfx.DeviceContext;
import app.gfx.Icon;
import app.gfx.Image;
import app.gfx.PenImpl;
import app.gfx.Polygon;
import app.gfx.Rect;
import app.gfx.SolidFill;
import app.gfx.Transform;
import core.LocaleSettings;
import device.DeviceAdapter;
import gfx.DisplayPreferences;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 * A device context that draws with a java.awt.Graphics2D: on the screen, into an image or onto a
 * page. The Graphics2D comes as the printSetup argument of init. Colours are palette indices of
 * the view; lengths are pixels of the Graphics2D.
 */
public class ImageDeviceContext extends drawing.escher.PrintTarget
{
	private Graphics2D graphics;
	/**
	 * A stack: each restoreClipArea takes back the clip of the latest saveClipArea.
	 */
	private final ArrayList<Shape> savedClips = new ArrayList<>();

	@Override
	public void init(Object printDC, Object printSetup, DeviceAdapter parent, boolean isPrinter, LocaleSettings localeInfo)
	{
		super.init(printDC, printSetup, parent, isPrinter, localeInfo);
		// printSetup must be a Graphics2D, or the cast throws.
		graphics = (Graphics2D) printSetup;
		// Pixels of the Graphics2D are those of the screen until a printer sets its own resolution.
		DisplayPreferences screen = DisplayPreferences.getPreferences(localeInfo);
		setPixelRes(screen.getScreenResolutionX(), screen.getScreenResolutionY());
		// A new Graphics2D starts with no saved clips, so none from an earlier one can be restored
		// onto it.
		savedClips.clear();
	}

	private Color color(int index)
	{
		return new Color(getPalette().getRGB(index));
	}

	/**
	 * Makes the current fill the paint of the Graphics2D. Patterns 2 to 18 are those of cell fills,
	 * from 50% grey to 6.25% grey: their dots take the fill colour, the rest the pattern colour.
	 */
	private void applyBrush()
	{
		SolidFill fill = (SolidFill) brush;
		int style = fill.getStyle();
		// Style 0 uses a colour with alpha 0.
		if (style == 0)
			graphics.setColor(new Color(0, true));
		else if (style < 2 || style > 18)
			graphics.setColor(inverting ? Color.BLACK : color(fill.getFillColor()));
		else
		{
			java.awt.image.BufferedImage tile = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
			// While inverting, the dots are black and the rest white, whatever the colours of the
			// fill.
			int dots = (inverting ? Color.BLACK : color(fill.getFillColor())).getRGB();
			int rest = (inverting ? Color.WHITE : color(fill.getPatternColor())).getRGB();
			for (int y = 0; y < 8; y++)
				for (int x = 0; x < 8; x++)
					tile.setRGB(x, y, (PATTERNS[style - 2][y] & (0x80 >> x)) != 0 ? dots : rest);
			// The tile is anchored at the origin, so separate fills next to each other share one
			// grid of tiles and their patterns join without a seam.
			graphics.setPaint(new java.awt.TexturePaint(tile, new java.awt.Rectangle(0, 0, 8, 8)));
		}
	}

	/** The rows of the 8 by 8 tiles of patterns 2 to 18, the leftmost dot in the highest bit. */
	private static final int[][] PATTERNS = {
		{ 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55 },
		{ 0x77, 0xDD, 0x77, 0xDD, 0x77, 0xDD, 0x77, 0xDD },
		{ 0x88, 0x22, 0x88, 0x22, 0x88, 0x22, 0x88, 0x22 },
		{ 0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00 },
		{ 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC },
		{ 0xCC, 0x66, 0x33, 0x99, 0xCC, 0x66, 0x33, 0x99 },
		{ 0x33, 0x66, 0xCC, 0x99, 0x33, 0x66, 0xCC, 0x99 },
		{ 0xFF, 0xFF, 0xCC, 0xCC, 0xFF, 0xFF, 0xCC, 0xCC },
		{ 0x66, 0xFF, 0x99, 0xFF, 0x66, 0xFF, 0x99, 0xFF },
		{ 0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00 },
		{ 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88 },
		{ 0x88, 0x44, 0x22, 0x11, 0x88, 0x44, 0x22, 0x11 },
		{ 0x11, 0x22, 0x44, 0x88, 0x11, 0x22, 0x44, 0x88 },
		{ 0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88 },
		{ 0x11, 0xAA, 0x44, 0xAA, 0x11, 0xAA, 0x44, 0xAA },
		{ 0x88, 0x00, 0x22, 0x00, 0x88, 0x00, 0x22, 0x00 },
		{ 0x88, 0x00, 0x00, 0x00, 0x22, 0x00, 0x00, 0x00 } };

	/** Makes the current pen the colour and stroke of the Graphics2D. */
	private void applyPen()
	{
		PenImpl p = (PenImpl) pen;
		// Never under one pixel, so a pen of weight 0 still draws a line.
		float width = Math.max(1, twips2DeviceX(p.getWeight()));
		float[] dash;
		switch (p.getStyle())
		{
		case 2:
			// Dashes scale with the width: at width 2, 8 pixels are drawn and 4 left out.
			dash = new float[] { 4 * width, 2 * width };
			break;
		case 3:
			// Style 3 draws dots as long as the line is wide, with gaps as long.
			dash = new float[] { width, width };
			break;
		default:
			dash = null;
			break;
		}
		// Butt caps keep each dash to its exact length.
		graphics.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0));
		graphics.setColor(inverting ? Color.BLACK : color(p.getColor()));
	}

	private FontMetrics metrics()
	{
		return graphics.getFontMetrics();
	}

	/**
	 * While set, fills and lines invert what lies under them, whatever their colour, as the marks
	 * of the selection and of copied cells are drawn: black XOR white turns each pixel into its
	 * inverse.
	 */
	private boolean inverting;

	public void setXORMode()
	{
		inverting = true;
		// Every later fill and line inverts until setPaintMode is called.
		graphics.setXORMode(Color.WHITE);
	}

	public void setPaintMode()
	{
		inverting = false;
		graphics.setPaintMode();
	}

	public void fillRect(int x, int y, int width, int height)
	{
		applyBrush();
		// The paint is set again on every draw, because text and lines change the colour of the
		// Graphics2D in between.
		graphics.fillRect(x, y, width, height);
	}

	/** A rectangle with rounded corners between the corners left, top and right, bottom. */
	public void fillRect(int left, int top, int right, int bottom, int arcWidth, int arcHeight)
	{
		applyBrush();
		// min and abs let the corners come in either order.
		graphics.fillRoundRect(Math.min(left, right), Math.min(top, bottom), Math.abs(right - left), Math.abs(bottom - top), arcWidth,
				arcHeight);
	}

	/** The outline lies inside the width x height area. */
	public void frameRect(int x, int y, int width, int height)
	{
		applyPen();
		// drawRect covers width + 1 pixels, so width - 1 keeps the outline inside: with width 10,
		// it spans x to x + 9.
		graphics.drawRect(x, y, width - 1, height - 1);
	}

	/** Angles in degrees, counter-clockwise from three o'clock. */
	public void fillArc(int x, int y, int width, int height, int startAngle, int endAngle)
	{
		applyBrush();
		// Graphics2D takes the extent, not the end angle: 30 to 120 is drawn as 30 plus 90.
		graphics.fillArc(x, y, width, height, startAngle, endAngle - startAngle);
	}

	public void frameArc(int x, int y, int width, int height, int startAngle, int endAngle)
	{
		applyPen();
		graphics.drawArc(x, y, width, height, startAngle, endAngle - startAngle);
	}

	public void fillOval(int left, int top, int right, int bottom)
	{
		applyBrush();
		// right and bottom are exclusive.
		graphics.fillOval(left, top, right - left, bottom - top);
	}

	public void frameOval(int left, int top, int right, int bottom)
	{
		applyPen();
		// One pixel is taken off for the same reason as in frameRect.
		graphics.drawOval(left, top, right - left - 1, bottom - top - 1);
	}

	/**
	 * Every caller passes the origin and the size. The clip narrows the one in force, which
	 * saveClip keeps for restoreClip, so that what a pane paints stays inside the pane.
	 */
	public void setClipRect(int x, int y, int width, int height)
	{
		// clipRect intersects with the current clip and can only narrow it.
		graphics.clipRect(x, y, width, height);
	}

	/** With no clip set, the whole coordinate range. */
	public Bounds getClipBounds()
	{
		Rectangle r = graphics.getClipBounds();
		if (r == null)
			return new Bounds(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2, Integer.MAX_VALUE, Integer.MAX_VALUE);
		return new Bounds(r.x, r.y, r.width, r.height);
	}

	public void saveClipArea()
	{
		// getClip may give null when there is no clip; setClip(null) then removes the clip again
		// on restore.
		savedClips.add(graphics.getClip());
	}

	public void restoreClipArea()
	{
		// Each restore needs an earlier save; an empty stack makes remove throw
		// IndexOutOfBoundsException.
		graphics.setClip(savedClips.remove(savedClips.size() - 1));
	}

	public void clip(int[] arrx, int[] arry, int count)
	{
		graphics.clip(new java.awt.Polygon(arrx, arry, count));
	}

	public void fillPolygon(int[] arrx, int[] arry, int start, int count)
	{
		applyBrush();
		// fillPolygon reads from index 0, so the points from start are copied to a new array
		// first.
		graphics.fillPolygon(java.util.Arrays.copyOfRange(arrx, start, start + count), java.util.Arrays.copyOfRange(arry, start, start + count),
				count);
	}

	public void fillPolygon(Polygon polygon)
	{
		applyBrush();
		graphics.fillPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}

	public void framePolygon(Polygon polygon)
	{
		applyPen();
		graphics.drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}

	public void line(int x1, int y1, int x2, int y2)
	{
		applyPen();
		graphics.drawLine(x1, y1, x2, y2);
	}

	public void polyLine(int[] arrx, int[] arry, int count)
	{
		applyPen();
		graphics.drawPolyline(arrx, arry, count);
	}

	public int getAverageCharWidth()
	{
		// The width of 'x' serves as the average width.
		return metrics().charWidth('x');
	}

	public int getTextWidth(String text)
	{
		return metrics().stringWidth(text);
	}

	public int getTextWidth(char[] text, int offset, int len)
	{
		return metrics().charsWidth(text, offset, len);
	}

	/** The width that the text takes along the x axis when it is turned by rotation degrees. */
	public int getTextWidthWithRotation(char[] text, int offset, int len, int rotation)
	{
		double angle = Math.toRadians(rotation);
		// At 60 degrees, text 100 wide and 20 high takes 100 * 0.5 + 20 * 0.866 = 67.3, rounded up
		// to 68.
		return (int) Math.ceil(Math.abs(getTextWidth(text, offset, len) * Math.cos(angle)) + Math.abs(getTextHeight() * Math.sin(angle)));
	}

	public int getTextWidth(char c)
	{
		return metrics().charWidth(c);
	}

	public int getTextHeight()
	{
		return metrics().getHeight();
	}

	public int getTextAscent()
	{
		return metrics().getAscent();
	}

	public int getTextDescent()
	{
		return metrics().getDescent();
	}

	public int getLeading()
	{
		return metrics().getLeading();
	}

	/** Draws the characters with their baseline at y, in the text colour. */
	public void drawText(char[] text, int offset, int len, int x, int y)
	{
		// Set on each call because fills and lines change the colour. Text does not invert while
		// setXORMode is in force.
		graphics.setColor(color(textColor));
		graphics.drawChars(text, offset, len, x, y);
	}

	/** As drawText, turned by angle radians around x, y. */
	public void drawText(char[] text, int offset, int len, int x, int y, double angle)
	{
		AffineTransform saved = graphics.getTransform();
		// Turns about x, y and then restores the transform, so later drawing is not rotated.
		graphics.rotate(angle, x, y);
		drawText(text, offset, len, x, y);
		graphics.setTransform(saved);
	}

	/** Moves the pixels of the area by dx and dy. */
	public void copyArea(int x, int y, int width, int height, int dx, int dy)
	{
		graphics.copyArea(x, y, width, height, dx, dy);
	}

	public Object getGraphics()
	{
		return graphics;
	}

	/** Selects font at scale percent for a device of resolution dots per inch. */
	public void setFnt(app.gfx.Font font, int scale, int resolution)
	{
		int style = (font.m_bBold ? java.awt.Font.BOLD : 0) | (font.m_bItalic ? java.awt.Font.ITALIC : 0);
		String name = font.m_name != null ? font.m_name : java.awt.Font.DIALOG;
		// A Font of size 1 is derived to the float size, so that fractional heights are kept.
		graphics.setFont(new java.awt.Font(name, style, 1).deriveFont((float) scaledFontHeight(font, scale, resolution)));
	}

	/** A context that draws into a new transparent image as large as the device of this one, at its resolution. */
	public DeviceContext createBufferedImageDC()
	{
		// The device of this context fixes the size; at least 1 pixel each way, as BufferedImage
		// requires.
		Rectangle bounds = graphics.getDeviceConfiguration().getBounds();
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(Math.max(1, bounds.width), Math.max(1, bounds.height),
				java.awt.image.BufferedImage.TYPE_INT_ARGB);
		ImageDeviceContext dc = new ImageDeviceContext();
		// init sets the screen resolution, so the resolution of this context is set after it, not
		// before.
		dc.init(null, image.createGraphics(), adapter, printerDC, getGroup());
		dc.setPixelRes(getLogPixelsX(), getLogPixelsY());
		return dc;
	}

	public Transform getTransform()
	{
		return new Transform(graphics.getTransform());
	}

	public Transform setTransform(Transform transform)
	{
		Transform old = getTransform();
		// Replaces the whole transform and gives back the old one, so that the caller can restore
		// it.
		graphics.setTransform(transform.getAffineTransform());
		return old;
	}

	public float getOpacity()
	{
		Composite composite = graphics.getComposite();
		// Any composite other than AlphaComposite reads as fully opaque.
		return composite instanceof AlphaComposite ? ((AlphaComposite) composite).getAlpha() : 1f;
	}

	public float setOpacity(float opacity)
	{
		float old = getOpacity();
		// Replaces whatever composite was in force.
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		return old;
	}

	/** 1 when shapes and text are antialiased, 0 when not. */
	public short getAntialiasing()
	{
		return (short) (RenderingHints.VALUE_ANTIALIAS_ON.equals(graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING)) ? 1 : 0);
	}

	public short setAntialiasing(short antialiasing)
	{
		short old = getAntialiasing();
		// Only 1 turns antialiasing on; any other value turns it off.
		boolean on = antialiasing == 1;
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		// Text follows the shape hint, although getAntialiasing reads only the shape hint.
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				on ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		return old;
	}

	public void drawImage(Image image, Rect rect)
	{
		// The image is scaled to fill the rectangle.
		graphics.drawImage(image.getImage(), rect.left, rect.top, rect.getWidth(), rect.getHeight(), null);
	}

	public void drawIcon(Icon icon, int x, int y)
	{
		// Drawn at its own size, with its top left corner at x, y.
		graphics.drawImage(icon.getImage(), x, y, null);
	}
}
