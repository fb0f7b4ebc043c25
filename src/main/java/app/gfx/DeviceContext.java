/*
 * Abstract base for drawing devices that keeps the current pen, fill, font, text color, resolution
 * and scale, while subclasses supply the primitive operations such as fillRect, frameRect, line,
 * drawText and clipping. The concrete methods here build composite shapes on those primitives by
 * filling with the current brush and then outlining with the current pen. They also draw bevelled
 * 3D borders, convert between twips and device pixels, manage clip save and restore pairs, and lay
 * out wrapped, aligned or justified text. Call init before anything else, because it creates the
 * shared default pen, fill and font that every setFill and setPen overload mutates in place. Call
 * setPixelRes after init, because the conversions read the scaled resolutions that setScale and
 * setPixelRes recompute.
 */
package app.gfx;

import core.LocaleSettings;
import core.ArrayUtil;
import text.SpaceChar;
import core.TextRun;
import core.JustifiedRun;

import util.MathUtil;

/**
 * Subclasses provide the device-specific primitives; every concrete helper below goes through them
 * or through the shared state fields.
 */
public abstract class DeviceContext
{
    public DeviceContext m_next;
    protected boolean printerDC;
    private int clipOriginY;
    private int clipOriginX;
    private int viewportY;
    private int viewportX;
    private int translatedY;
    private int translatedX;
    private int curY;
    private int curX;
    /**
     * Bit 1 marks printing, bit 2 allows rotated text, and bit 4 is set by init for one locale
     * case; init clears all bits, so setPrinting and setTextRotate must be called after it.
     */
    protected int flags = 0;
    protected device.DeviceAdapter adapter;
    protected int depth = 0;
    protected FillBrush brush;
    private SolidFill defaultFill;
    protected Pen pen;
    private PenImpl defaultPen;
    protected app.gfx.Font font;
    protected int textColor;
    private LocaleSettings localeSettings;
    /**
     * Percentage applied to resX and resY to produce logResX and logResY; 100 leaves them
     * unchanged.
     */
    private int scalePercent = 100;
    /**
     * Raw device resolutions, in pixels per inch as the twips conversions use them; init sets them
     * to -1 through setPixelRes, so conversions give negative sizes until real values are set.
     */
    private double resX = -1.0;
    private double resY = -1.0;
    /**
     * Scaled resolutions (raw resolution times scalePercent/100) that every twips-to-device and
     * device-to-twips conversion and the points helpers read.
     */
    private double logResX = -1.0;
    private double logResY = -1.0;
    /**
     * Reused buffer that fillWithColor copies the default fill into, so it can put the caller's
     * fill back afterwards.
     */
    private SolidFill savedFill = new SolidFill();
    private int frameArcState = 0;
    private int[] ovalBuffer = null;
    private int[] pieBuffer = null;
    /**
     * Scratch rectangle for invert(Region), refilled on every pass.
     */
    private Rect polygonRect = new Rect();
    /**
     * Scratch Rect used by the drawText overloads that take Bounds, so they can call the Rect
     * versions without allocating.
     */
    private Rect rectBounds = new Rect();
    /**
     * Parallel arrays indexed by line number for the manual drawText layout, holding each line's
     * start, end and pixel width; they start with room for 3 lines and are doubled as needed.
     */
    private int[] lineStarts = new int[3];
    private int[] lineEnds = new int[3];
    private int[] lineWidths = new int[3];
    private TextRenderer textRenderer;
    /**
     * Cache of the arguments last passed to setFnt: fontHeight holds the scale, fontIndex the
     * resolution and fontLeading the value of getScale(); -1 means no font has been set.
     */
    private int fontHeight = -1;
    private int fontIndex = -1;
    private int fontLeading = -1;
    private ImageMap imageMap = null;
    private boolean scaleBrushes = false;
    
    static final int BLACKNESS = 4; 

    void incrementDepth()
    {
        ++depth;
    }

    void decrementDepth()
    {
        --depth;
    }

    /**
     * Packs a rotation angle into bits 32 and up of a long. Angles are clamped to -90..90 unless
     * they equal 91, then offset by 91, so the stored value lies between 1 and 182 and fits in
     * bits 32-39. For example, 0 gives 91<<32, 120 is clamped to 90 and gives 181<<32, and 91
     * gives 182<<32.
     */
    public static long getRotationValue(int angle)
    {
        if (angle != 91)
        {
            if (angle < -90)
                angle = -90;
            else if(angle > 90)
                angle = 90;
        }
        return (long)(angle + 91) << 32;
    }

    /**
     * Places the indent at bit 40, above the 8 bits that getRotationValue uses, so the two values
     * can be OR-ed into one long.
     */
    public static long getIndentValue(int indent)
    {
        return (long)indent << 40;
    }

    /**
     * Resets all state for a new device. It creates fresh default pen, fill and font objects and
     * makes them current, sets the scale to 100 and the resolutions to -1, zeroes the origin and
     * position fields, and drops the cached font settings, image map and text renderer. printDC
     * and printSetup are not read here.
     */
    public void init(Object printDC, Object printSetup, device.DeviceAdapter parent, boolean isPrinter, LocaleSettings localeInfo)
    {
        this.printerDC = isPrinter;
        adapter = parent;

        flags = 0;

        pen = defaultPen = new PenImpl();

        brush = defaultFill = new SolidFill();
        
        font = new app.gfx.Font(localeInfo);       

        setScale(100);
        
        setPixelRes(-1.0, -1.0);

        curX = 0;
        curY = 0;
        viewportX = viewportY = 0;
        clipOriginY = clipOriginX = 0;
        translatedX = translatedY = 0;
        fontIndex = -1;
        fontHeight = -1;

        imageMap = null;

        localeSettings = localeInfo;
        
        textRenderer = null;
        
        // The null check comes after the Font was already built from localeInfo; getTextRenderer
        // and getGroup rely on localeSettings being set.
        if (localeSettings == null)
        {
            throw new AssertionError();
        }
        
        // Only the low 11 bits of the UI locale are compared; for value 50, flag bit 4 is added
        // when digit substitution is non-zero.
        switch(localeSettings.getUILocale() & 0x7ff)
        {
            case 50:
                if (localeSettings.getDigitSubstitution() != 0)
                {
                    flags |= 4;
                }
                break;
        }
        
    }
    
    public void setPrinting(boolean printing)
    {
        if (printing)
            flags |= 1;
        else
            flags &= ~1;
    }
    
    /**
     * Bit 2 is what canRotateText reports, and the rotated drawChars falls back to unrotated
     * drawing when it is clear.
     */
    public void setTextRotate(boolean bRotate)
    {
        if (bRotate)
            flags |= 2;
        else
            flags &= ~2;
    }
    
    public boolean canRotateText()
    {
        return (flags & 2) != 0;
    }

    /**
     * Drops the current pen, brush and font; the shape and text helpers dereference them, so init
     * has to run again before further drawing.
     */
    public void dispose()
    {
        defaultPen = null;
        pen = null;
        brush = null;
        font = null;
    }

    /**
     * Only acts when isDefaultInfo is false (always in this class). It reads the device transform,
     * shifts it and writes it back through setTransform; a null transform raises AssertionError.
     */
    public void translate(int dx, int dy)
    {
        if(!isDefaultInfo())
        {
            Transform transform = getTransform();
            if(transform == null)
                throw new AssertionError();
            transform.translate(dx, dy);
            setTransform(transform);
        }
    }

    public abstract void setXORMode();

    public abstract void setPaintMode();

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract void fillRect(int left, int top, int right, int bottom, int arcWidth, int arcHeight);

    public abstract void frameRect(int x, int y, int width, int height);

    public abstract void fillArc(int centerX, int centerY, int width, int height, int startAngle, int endAngle);

    public abstract void frameArc(int x, int y, int width, int height, int startAngle, int endAngle);

    public abstract void fillOval(int left, int top, int right, int bottom);

    public abstract void frameOval(int left, int top, int right, int bottom);

    public abstract void setClipRect(int left, int top, int right, int bottom);

    public abstract Bounds getClipBounds();

    public abstract void saveClipArea();

    public abstract void restoreClipArea();

    /**
     * Convenience overload that starts at index 0 of both coordinate arrays.
     */
    public final void fillPolygon(int arrx[], int arry[], int count) {
        fillPolygon(arrx, arry, 0, count);
    }

    public abstract void fillPolygon(int arrx[], int arry[], int start, int count);

    public abstract void fillPolygon(Polygon polygon);

    public abstract void framePolygon(Polygon polygon);

    public abstract void line(int x1, int y1, int x2, int y2);

    public abstract void polyLine(int arrx[], int arry[], int count);

    public abstract int getAverageCharWidth();

    public abstract int getTextWidth(String text);

    public abstract int getTextWidth(char[] text, int offset, int len);
    
    public abstract int getTextWidthWithRotation(char[] text, int offset, int len, int rotation);

    public abstract int getTextWidth(char c);

    public abstract int getTextHeight();

    public abstract int getTextAscent();

    public abstract int getLeading();

    public abstract void drawText(char[] text, int offset, int len, int x, int y);
    
    public abstract void drawText(char[] text, int offset, int len, int x, int y, double angle);

    public abstract int getTextDescent();

    public abstract void copyArea(int sourceLeft, int sourceTop, int width, int height, int dstLeft, int dstTop);

    public abstract Object getGraphics();

    public abstract void setFnt(app.gfx.Font font, int winresolution, int localeSettings);

    public abstract DeviceContext createBufferedImageDC();

    public abstract Transform getTransform();

    public abstract Transform setTransform(Transform transform);

    public abstract float getOpacity();

    public abstract float setOpacity(float opacity);

    public abstract short getAntialiasing();

    public abstract short setAntialiasing(short antialiasing);

    public abstract void drawImage(Image image, Rect rect);

    public abstract void drawIcon(Icon icon, int x, int y);

    public device.DeviceAdapter getAdapter()
    {
        return adapter;
    }
    
    /**
     * Changing the scale immediately recomputes logResX and logResY.
     */
    public void setScale(int scale)
    {
        scalePercent = scale;
        updateScale();
    }
    
    public int getScale()
    {
        return scalePercent;
    }

    /**
     * Stores the raw resolutions and recomputes the scaled ones with the current scale.
     */
    public void setPixelRes(double x, double y)
    {
        resX = x;
        resY = y;
        updateScale();
    }

    /**
     * Example: resX 96 with scalePercent 150 gives logResX 144, so 1440 twips later convert to 144
     * pixels.
     */
    private void updateScale()
    {
        logResX = scaleValue(resX, scalePercent);
        logResY = scaleValue(resY, scalePercent);
    }

    /**
     * Converts with the scaled X resolution and rounds through MathUtil.roundInt; the double
     * overload below does the same without rounding.
     */
    public int twips2DeviceX(int twips)
    {
        return round(twips2DeviceX((double) twips));
    }

    public int twips2DeviceY(int twips)
    {
        return round(twips2DeviceY((double) twips));
    }

    /**
     * Skips the multiplication at exactly 100 percent, so the value passes through unchanged.
     */
    private static double scaleValue(double value, int scale)
    {
        return scale != 100 ? value * (scale / 100.0D) : value;
    }
    
    private static int roundScaled(double value, int scale)
    {
        return round(scaleValue(value, scale));
    }

    /**
     * Static form that does not use the instance state: it converts with res first, applies scale
     * percent second and rounds once at the end. For example, 720 twips at res 96 and scale 200
     * gives 48.0, then 96.
     */
    public static int twips2Device(int twip, int res, int scale)
    {
        double deviceFloat = twipsToDevice(twip, res);
        return roundScaled(deviceFloat, scale);
    }
    
    /**
     * 1440 twips make one inch, so the result is inches times res; 1440 twips at 96 gives 96.
     */
    private static double twipsToDevice(double t, double res)
    {
        return t / (double) 1440 * res;
    }

    public double twips2DeviceX(double twips)
    {
        return twipsToDevice(twips, logResX);
    }

    public double twips2DeviceY(double twips)
    {
        return twipsToDevice(twips, logResY);
    }

    public static int round(double value)
    {
        return MathUtil.roundInt(value);
    }

    public int device2TwipsX(int twips)
    {
        return round(device2TwipsX((double) twips));
    }

    public int device2TwipsY(int twips)
    {
        return round(device2TwipsY((double) twips));
    }

    /**
     * Inverse of twipsToDevice: 96 pixels at res 96 gives 1440 twips.
     */
    private static double deviceToTwips(double t, double res)
    {
        return t / res * 1440D;
    }

    public double device2TwipsX(double twips)
    {
        return deviceToTwips(twips, logResX);
    }

    public double device2TwipsY(double twips)
    {
        return deviceToTwips(twips, logResY);
    }

    /**
     * The actual pixel getters round the raw resolution, and the log pixel getters round the
     * resolution after scaling.
     */
    public int getActualPixelsX()
    {
        return round(resX);
    }

    public int getLogPixelsX()
    {
        return round(logResX);
    }
    
    public double getResolutionX()
    {
        return resX;
    }

    public double getLogicalResolutionX()
    {
        return logResX;
    }

    public int getActualPixelsY()
    {
        return round(resY);
    }

    public int getLogPixelsY()
    {
        return round(logResY);
    }

    public double getResolutionY()
    {
        return resY;
    }

    public double getLogicalResolutionY()
    {
        return logResY;
    }

    /**
     * Reaches the palette through the adapter's view; AssertionError is raised when the adapter,
     * the view or the palette is null.
     */
    public app.gfx.Palette getPalette()
    {
        if(adapter != null && adapter.getView() != null && adapter.getView().getPalette() != null)
            return adapter.getView().getPalette();
        else
            throw new AssertionError();
    }

    /**
     * 72 points make one inch, so a scaled resolution of 144 gives 2 pixels per point.
     */
    public int getPixelsPerPointX()
    {
        return round(logResX / 72D);
    }

    public int getPixelsPerPointY()
    {
        return round(logResY / 72D);
    }

    /**
     * Half of the per-point value before rounding: 144 gives 144/72/2 = 1.
     */
    public int getPixelsPerHalfPointX()
    {
        return round(logResX / 72D / 2D);
    }

    public int getPixelsPerHalfPointY()
    {
        return round(logResY / 72D / 2D);
    }

    /**
     * Style 0 with zero colors; whether the brush then counts as hollow is decided by the fill
     * object.
     */
    public void setNullFill()
    {
        this.setFill(0, 0, 0);
    }

    /**
     * Reapplies style 1 while keeping the colors already held by the default fill.
     */
    public void setSolidFill()
    {
        this.setFill(1, this.defaultFill.getFillColor(), this.defaultFill.getPatternColor());
    }

    /**
     * Style 1 with the given fill color and pattern color 0.
     */
    public void setFill(int fillColor)
    {
        this.setFill(1, fillColor, 0);
    }

    /**
     * Copies the given fill into the default fill rather than keeping the reference, so later
     * changes to the caller's object have no effect.
     */
    public void setFill(SolidFill solidFill)
    {
        this.defaultFill.copy(solidFill);
        this.brush = this.defaultFill;
    }

    /**
     * All numeric overloads end here: style 89 is rejected with AssertionError, and the shared
     * default fill is updated in place and made the current brush.
     */
    public void setFill(int fillStyle, int fillColor, int patternColor)
    {
        if(fillStyle == 89)
            throw new AssertionError();
        this.defaultFill.set(fillStyle, fillColor, patternColor, false);
        this.brush = this.defaultFill;
    }

    /**
     * The cast throws ClassCastException for any FillBrush that is not a SolidFill.
     */
    public void setFill(FillBrush item)
    {
        setFill((SolidFill) item);
    }

    public void setPen(Pen item)
    {
        setPen((PenImpl) item);
    }

    /**
     * Copies only style, weight and color out of the given pen into the default pen.
     */
    public void setPen(PenImpl pen)
    {
        setPen(pen.getStyle(), pen.getWeight(), pen.getColor());
    }

    /**
     * Style 255 is the value this method uses for "no pen"; the shape helpers then skip their
     * outline when pen.isNull() reports it.
     */
    public void setNullPen()
    {
        setPen(255, 0, 0);
    }

    public void setPen(int penColor)
    {
        setPen(1, 0, penColor);
    }

    public void setPen(int penWidth, int penColor)
    {
        setPen(1, penWidth, penColor);
    }

    /**
     * PenImpl.set receives the color before the width, which is the opposite of this method's
     * parameter order.
     */
    public void setPen(int penStyle, int penWidth, int penColor)
    {
        defaultPen.set(penStyle, penColor, penWidth, false);
        pen = defaultPen;
    }

    /**
     * Draws a one-pixel bevel. The top row and left column get one color, the interior gets fill
     * 2, and the bottom row and right column get the other color; raised decides which color goes
     * where. For width 10 and height 6, the interior is 8x4 at (left+1, top+1) and the right
     * column is at left+9. The last fill stays current afterwards.
     */
    public void paint3dRect(int left, int top, int width, int height, boolean raised)
    {
        setFill(raised ? 67 : 71);
         
        fillRect(left, top, width, 1);
        fillRect(left, top + 1, 1, height - 1);
        
        setFill(2);
        fillRect(left + 1, top + 1, width - 2, height - 2);
        
        setFill(raised ? 71 : 67);
        fillRect(left + 1, top + height - 1, width - 1, 1);
        fillRect(left + width - 1, top + 1, 1, height - 2);
    }
    
    /**
     * Two-pixel button bevel: an outer ring and an inner ring on the top-left, a fill-2 interior
     * inset by 2, then an outer ring and an inner ring on the bottom-right. The bottom-right rings
     * are drawn last so they cover the corners. pressed swaps the colors, and the final fill stays
     * current.
     */
    public void paintChildButton(int x, int y, int width, int height, boolean pressed)
    {

        setFill(pressed ? 72 : 2);
        fillRect(x , y, width - 1, 1);
        fillRect(x, y + 1, 1, height - 2);
                
        setFill(pressed ? 2 : 67);
        fillRect(x + 1, y + 1, width - 3, 1);
        fillRect(x + 1, y + 2, 1, height - 4);
                
        setFill(2);
        fillRect(x + 2, y + 2, width - 4, height - 4);
                
        setFill(pressed ? 72 : 4);
        fillRect(x, y + height - 1, width, 1);
        fillRect(x + width - 1, y, 1, height);
                
        setFill(pressed ? 2 : 72);               
        fillRect(x + 1, y + height - 2, width - 2, 1);
        fillRect(x + width - 2, y + 1, 1, height - 2);
    }

    /**
     * Like paint3dRect with a second inner ring on each side and an interior of fillColor inset by
     * 2 pixels; raised swaps the outer colors (67/71) and the inner ones (73/72).
     */
    public void paintThick3dRect(int left, int top, int width, int height, boolean raised, int fillColor)
    {
        setFill(raised ? 67 : 71);
        fillRect(left, top, width, 1);
        fillRect(left, top + 1, 1, height - 1);
        
        setFill(raised ? 73 : 72);
        fillRect(left + 1, top + 1, width - 2, 1);
        fillRect(left + 1, top + 2, 1, height - 3);
        
        setFill(fillColor);
        fillRect(left + 2, top + 2, width - 4, height - 4);
        
        setFill(raised ? 71 : 67);
        fillRect(left + 1, top + height - 1, width - 1, 1);
        fillRect(left + width - 1, top + 1, 1, height - 2);
        
        setFill(raised ? 72 : 73);
        fillRect(left + 2, top + height - 2, width - 3, 1);
        fillRect(left + width - 2, top + 2, 1, height - 4);
    }

    /**
     * Shifts the device transform by the viewport change not yet applied. translatedX keeps the
     * negative of the total applied, so each call translates by only the difference. Example: from
     * zero, setViewportOrg(10,0) translates by 10 and leaves translatedX at -10; a later
     * setViewportOrg(25,0) computes -10+25 = 15 and leaves -25. The current position is moved by
     * the same amounts.
     */
    protected void updateOrigin()
    {
        int i = (translatedX - clipOriginX) + viewportX;
        int j = (translatedY - clipOriginY) + viewportY;
       
        translate(i, j);
        translatedX -= i;
        translatedY -= j;
        curY -= i;
        curX -= j;
    }

    /**
     * Setting the same origin twice translates by zero the second time, because updateOrigin works
     * from the stored difference.
     */
    public void setViewportOrg(int x, int y)
    {
        viewportX = x;
        viewportY = y;
        updateOrigin();
    }

    /**
     * Fills before framing so the outline lands on top of the fill; the fill is skipped for a
     * hollow brush and the outline for a null pen. The other shape helpers follow the same
     * pattern.
     */
    public void arc(int x, int y, int width, int height, int startAngle, int endAngle)
    {
        if(!brush.isHollow())
            fillArc(x, y, width, height, startAngle, endAngle);
        if(!pen.isNull())
            frameArc(x, y, width, height, startAngle, endAngle);
    }

    public void rectangle(Bounds rect)
    {
        rectangle(rect.x, rect.y, rect.width, rect.height);
    }

    public void rectangle(int x, int y, int width, int height)
    {
        if(!brush.isHollow())
            fillRect(x, y, width, height);
        if(!pen.isNull())
            frameRect(x, y, width, height);
    }

    /**
     * The fill uses the corner and arc form of fillRect, and the outline is normalised to the
     * smaller corner plus absolute sizes. For example, (10,20,4,8) frames a 6x12 rectangle at
     * (4,8).
     */
    public void rectangle(int xrec1, int yrec1, int xrec2, int yrec2, int xrec3, int yrec3)
    {
        if(!brush.isHollow())
            fillRect(xrec1, yrec1, xrec2, yrec2, xrec3, yrec3);
        if(!pen.isNull())
            frameRect(MathUtil.min(xrec1, xrec2), MathUtil.min(yrec1, yrec2), Math.abs(xrec2 - xrec1), Math.abs(yrec2 - yrec1));
    }

    public void frameRect(Bounds rect)
    {
        frameRect(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * XOR mode makes a second identical call restore the pixels; paint mode is put back
     * afterwards.
     */
    public void invert(int x, int y, int width, int height)
    {
        setXORMode();
        rectangle(x, y, width, height);
        setPaintMode();
    }

    public void invert(Polygon polygon)
    {
        setXORMode();
        polygon(polygon);
        setPaintMode();
    }

    public void oval(int left, int top, int right, int bottom)
    {
        if(!brush.isHollow())
            fillOval(left, top, right, bottom);
        if(!pen.isNull())
            frameOval(left, top, right, bottom);
    }

    /**
     * Unlike invert, only the fill is drawn in XOR mode and the pen is ignored.
     */
    public void patInvert(int x, int y, int width, int height)
    {
        setXORMode();
        fillRect(x, y, width, height);
        setPaintMode();
    }

    /**
     * Fills only when the brush is not hollow and never draws an outline.
     */
    public void patCopy(int left, int top, int right, int bottom)
    {
        if(!brush.isHollow())
            fillRect(left, top, right, bottom);
    }

    /**
     * Temporarily switches to a solid fill of the given color. Because setFill(savedFill) copies
     * back into the default fill, the brush afterwards is the default fill with its previous
     * settings.
     */
    public void fillWithColor(int x, int y, int width, int height, int fillColor)
    {
        savedFill.copy(defaultFill);
        setFill(fillColor);
        fillRect(x, y, width, height);
        setFill(savedFill);
    }

    /**
     * Uses the color index held in BLACKNESS.
     */
    public void blackness(int x, int y, int width, int height)
    {
        fillWithColor(x, y, width, height, BLACKNESS);
    }

    /**
     * Converts corner coordinates into the origin and size form that setClipRect takes:
     * (10,10,50,30) becomes 40x20 at (10,10).
     */
    public void clip(int left, int top, int right, int bottom)
    {
        setClipRect(left, top, right - left, bottom - top);
    }

    public void clip(Rect rect)
    {
        clip(rect.left, rect.top, rect.right, rect.bottom);
    }
    
    public void clip(Bounds rect)
    {
        setClipRect(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Returns 2 when the clip bounds read back afterwards are empty (width or height of zero or
     * less) and 3 otherwise, so callers can skip drawing into an empty clip.
     */
    public int clipEx(int left, int top, int right, int bottom)
    {
        setClipRect(left, top, right - left, bottom - top);
        Bounds clipBouds = getClipBounds();
        return (clipBouds.width <= 0 || clipBouds.height <= 0) ? 2 : 3;
    }

    public int clipEx(Rect rect)
    {
        return clipEx(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void saveClip()
    {
        saveClipArea();
    }

    public void saveClip(Rect rect)
    {
        saveClip(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    /**
     * Saves the current clip before narrowing it; each call must be matched by one restoreClip.
     */
    public void saveClip(int left, int top, int width, int height)
    {
        saveClipArea();
        setClipRect(left, top, width, height);
    }

    public void restoreClip()
    {
        restoreClipArea();
    }

    public void polygon(int arrx[], int arry[], int count)
    {
        if(!brush.isHollow())
            fillPolygon(arrx, arry, count);
        if(!pen.isNull())
            polyLine(arrx, arry, count);
    }

    public void polygon(Polygon polygon)
    {
        if(!brush.isHollow())
            fillPolygon(polygon);
        if(!pen.isNull())
            framePolygon(polygon);
    }

    /**
     * curY stores the x coordinate and curX the y coordinate; lineTo, drawLine and updateOrigin
     * all read and write them in that same order.
     */
    public void moveTo(int x, int y)
    {
        curY = x;
        curX = y;
    }

    public void lineTo(int x, int y)
    {
        drawLine(curY, curX, x, y);
    }

    /**
     * The current position moves to the end point even when the pen is null and nothing is drawn.
     */
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        if(!pen.isNull())
            line(x1, y1, x2, y2);
        curY = x2;
        curX = y2;
    }

    public void drawSegment(Segment segment)
    {
        drawLine(segment.x1, segment.y1, segment.x2, segment.y2);
    }

    /**
     * Uses a window from -100000 to 100000 on both axes, which every region rectangle within that
     * range falls inside.
     */
    public void invert(Region region)
    {
        invert(region, -100000, -100000, 200000, 200000);
    }

    public void invert(Region region, int scrolledX, int scrolledY, int width, int height)
    {
        int numRects = region.getNrRects();
        if(numRects == 0)
            return;
        setXORMode();
        for(int rectIndex = 0; rectIndex < numRects; rectIndex++)
        {
            // Reset on every pass because intersect leaves its result in polygonRect, which is
            // then read for the fill.
            polygonRect.set(scrolledX, scrolledY, scrolledX + width, scrolledY + height);
            if(polygonRect.intersect(region.getRect(rectIndex)))
                fillRect(polygonRect.left, polygonRect.top, polygonRect.getWidth(), polygonRect.getHeight());
        }
        setPaintMode();
    }

    public int getTextExtentX(String text)
    {
        return getTextWidth(text);
    }

    public int getTextExtentX(TextRun textRun)
    {
        return getTextWidth(textRun.m_chars, 0, textRun.m_nLength);
    }

    public int getTextExtentX(TextRun textRun, int offset, int len)
    {
        return getTextWidth(textRun.m_chars, offset, len);
    }

    public int getTextExtentX(char c)
    {
        return getTextWidth(c);
    }

    /**
     * Antialiasing counts as on only when the device reports mode 1.
     */
    public boolean isAntialiasingOn()
    {
        return getAntialiasing() == 1;
    }

    public boolean isDefaultInfo()
    {
        return false;
    }
    
    public boolean isPrinting()
    {
        return (flags & 1) != 0;
    }

    /**
     * Uses scale 100 and the current scaled Y resolution; see the three-argument overload for when
     * the device font is actually rebuilt.
     */
    public void setFont(app.gfx.Font fontInfo)
    {
        setFont(fontInfo, 100, getLogPixelsY());
    }

    /**
     * Also replaces the font's color index, which makes it differ from -1, the value that
     * updateFont treats as "not the same font".
     */
    public void setTextColor(int color)
    {
        textColor = color;
        font.color = new FontIndex(textColor);
    }

    public void getTextExtent(TextRun textRun, Extent size)
    {
        size.cx = getTextExtentX(textRun);
        size.cy = getTextHeight();
    }

    public void getTextExtent(TextRun textRun, int offset, int len, Extent size)
    {
        size.cx = getTextExtentX(textRun, offset, len);
        size.cy = getTextHeight();
    }

    /**
     * Saves the clip and narrows it to clipRect only when clipRect is given and does not fully
     * contain the text box, whose width is the measured run width and whose height is the text
     * height. The return value tells the caller whether restoreClip is owed.
     */
    private boolean clipIfOutside(TextRun textRun, int start, int len, int x, int y, Rect clipRect)
    {
        if(clipRect != null && !clipRect.contains(x, y, x + getTextExtentX(textRun, start, len), y + getTextHeight()))
        {
            saveClip(clipRect);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Text with no justification and no flags is drawn directly, and everything else goes to the
     * shared TextRenderer. Nothing is drawn for len 0 or less. The clip is narrowed only when
     * doClip is set and the text would spill outside clipRect, and it is restored before
     * returning.
     */
    public void textOut(int x, int y, boolean doClip, Rect clipRect, TextRun textRun, int start, int len, Justification oJustification, long textFlags)
    {
        // Only the two reading order bits 0x10000000 and 0x20000000 may be set; any other bit
        // raises AssertionError.
        if((textFlags & ~0x30000000L) != 0L)
            throw new AssertionError();
        if(len > 0)
        {
            boolean ned_to_restore_clip = doClip && clipIfOutside(textRun, start, len, x, y, clipRect);
            if(oJustification == null && textFlags == 0L)
            {
                // y is the top of the line, so the baseline is y plus the ascent plus half the
                // leading rounded up: ascent 12 and leading 3 give y + 12 + 2.
                drawChars(textRun, start, len, x, y + getTextAscent() + (int)((double)getLeading() / 2D + 0.5D));
            } else
            {
                getTextRenderer().textOut(this, x, y, textRun, start, len, oJustification, textFlags);
            }
            if(ned_to_restore_clip)
                restoreClip();
        }
    }

    public final void textOut(int x, int y, boolean doClip, Rect clipRect, TextRun textRun, int start, int len, Justification justification)
    {
        textOut(x, y, doClip, clipRect, textRun, start, len, justification, 0L);
    }

    public final void textOut(int x, int y, boolean doClip, Rect clipRect, TextRun textRun, Justification justification)
    {
        textOut(x, y, doClip, clipRect, textRun, 0, textRun.m_nLength, justification);
    }

    public final void textOut(int x, int y, boolean doClip, Rect clipRect, TextRun textRun)
    {
        textOut(x, y, doClip, clipRect, textRun, null);
    }

    public final void textOut(TextRun textRun, Rect rect, Rect clipRect, Justification toJustification)
    {
        textOut(rect.left, rect.top, true, clipRect, textRun, toJustification);
    }

    /**
     * clipRect must not be null. Each segment runs from the previous space position, including
     * that space character, up to the next space. The pen x moves by the width before the space
     * plus the space's own width as recorded in the run, so the stored widths rather than fresh
     * measurements decide the positions.
     */
    public void textOut(JustifiedRun justifiedRun, Rect rect, Rect clipRect)
    {
        boolean nedToClip = !clipRect.contains(rect);
        if(nedToClip)
            saveClip(clipRect);
        int drawingFrom = 0;
        int drawingX = rect.left;
        int baseLineY = rect.top + getTextAscent();
        for(int spaceIndex = 0; spaceIndex < justifiedRun.m_nSpaceChars; spaceIndex++)
        {
            SpaceChar spaceChar = justifiedRun.m_spaceChars[spaceIndex];
            int spacePos = spaceChar.m_nPos;
            drawChars(justifiedRun, drawingFrom, spacePos - drawingFrom, drawingX, baseLineY);
            drawingFrom = spacePos;
            drawingX += spaceChar.m_nWidthOfStringBefore + spaceChar.m_nCharWidth;
        }

        drawChars(justifiedRun, drawingFrom, justifiedRun.m_nLength - drawingFrom, drawingX, baseLineY);
        if(nedToClip)
            restoreClip();
    }

    /**
     * Routes through the scratch Rect and copies back only the width and height, so measure-only
     * flags in the long overload report the computed size through bounds.
     */
    public void drawText(TextRun textRun, Bounds bounds, long dwdt_flags)
    {
        rectBounds.set(bounds);
        drawText(textRun, rectBounds, dwdt_flags);
        bounds.width = rectBounds.getWidth();
        bounds.height = rectBounds.getHeight();
    }
    
    public void drawText(TextRun textRun, Bounds rect, TextFormat f)
    {
        rectBounds.set(rect);
        drawText(textRun, rectBounds, f);
        rect.width = rectBounds.getWidth();
        rect.height = rectBounds.getHeight();
    }
    
    public void drawText(TextRun textRun, Bounds bounds, TextFormat textFrmt, long dwdt)
    {
        rectBounds.set(bounds);
        drawText(textRun, rectBounds, textFrmt, dwdt);
        bounds.width = rectBounds.getWidth();
        bounds.height = rectBounds.getHeight();
    }

    /**
     * Created on first use with the current locale settings; init drops it, so a re-initialised
     * context gets a new one.
     */
    protected TextRenderer getTextRenderer()
    {
        if(textRenderer == null)
            textRenderer = new TextRenderer(null, localeSettings);

        return textRenderer;
    }

    /**
     * Starts from the left-to-right bit 0x10000000 and switches to 0x20000000 when the bidi
     * resolver reports 2 for the span.
     */
    protected final long readingOrderFlags(char[] chars, int offset, int len)
    {
        long dwdt = 0x10000000L;

        if(getTextRenderer().getBidiInfo().resolveContextReadingOrder(chars, offset, len) == 2)
        {
            dwdt = 0x20000000L;
        }

        int ii = offset + len;
        
        // the reading order flags only matter when the text contains digits
        for(int i = offset; i < ii; i++)
        {
            char cc = chars[i];
            
            if(cc <= '9' && cc >= '0')
            {
                return dwdt;
            }
        }
        
        // Zero means no reading order flags are passed on at all.
        return 0;
    }
    
    public void drawText(TextRun textRun, Rect rect, TextFormat f)
    {
        getTextRenderer().drawText(this, textRun, rect, f, 0L);
    }

    public void drawText(TextRun textRun, Rect rect, TextFormat f, long dwdt_flags)
    {
        getTextRenderer().drawText(this, textRun, rect, f, dwdt_flags);
    }

    public void drawText(JustifiedText justifiedText, Rect rect, long dwdt_flags)
    {
        getTextRenderer().drawText(this, justifiedText, rect, dwdt_flags);
    }

    /**
     * Layout flags used here: 0x100 wraps at line breaks and the bounds width, 0x200 only measures
     * (and 0x800 also sets the width), 0x20 and 0x40 centre or bottom-align vertically, 2 and 4
     * centre or right-align each line, and 8 justifies every line except the last. numLines ends
     * as the index of the last line, not the count.
     */
    public void drawText(TextRun textRun, Rect bounds, long uFormat)
    {
        int numLines = 0;
        int longestLineWidth = 0;
        int boundsWidth = bounds.getWidth();
        int textLength = textRun.getLength();
        if((uFormat & 0x100L) != 0L)
        {
            // split into lines at CR/LF and wrap at the bounds width
            for(int lineStart = 0;;)
            {
                int lineEnd = textLength;
                // A CR is searched for first and a LF only when no CR remains, so the line ends at
                // the first CR when one exists.
                int lineBreak = textRun.findChar(lineStart, '\r');
                if(lineBreak == -1)
                    lineBreak = textRun.findChar(lineStart, '\n');
                if(lineBreak >= 0)
                    lineEnd = lineBreak;
                int lineWidth = getTextExtentX(textRun, lineStart, lineEnd - lineStart);
                if(lineWidth > boundsWidth)
                {
                    int lastInvalidPosition = lineEnd;
                    int lastInvalidWidth = lineWidth;
                    // First guess is proportional to how far the line overflows: 100 characters
                    // measuring 500 pixels against a width of 200 start the search at lineStart +
                    // 40.
                    int breakPos = lineStart + (int)((double)(lineEnd - lineStart) * ((double)boundsWidth / (double)lineWidth));
                    if(breakPos > lineEnd)
                        breakPos = lineEnd;

                    // step the break position one char at a time until the text just fits
                    do
                    {
                        lineWidth = getTextExtentX(textRun, lineStart, breakPos - lineStart);
                        int widthDelta = lineWidth - boundsWidth;
                        if(widthDelta > 0)
                        {
                            // Stepping right from a position that fitted onto one that overflows
                            // means the previous position was the last fit, so the search steps
                            // back to it and stops.
                            if(lastInvalidPosition == breakPos - 1 && lastInvalidWidth < boundsWidth)
                            {
                                breakPos = lastInvalidPosition;
                                lineWidth = lastInvalidWidth;
                                break;
                            }
                        }
                        else
                        if(widthDelta >= 0 || lastInvalidPosition == breakPos + 1 && lastInvalidWidth > boundsWidth)
                        {
                            break;
                        }
                        // Remembers this step so the next one can tell when it has crossed the fit
                        // boundary; a fitting width moves one character right and an overflowing
                        // one moves one left.
                        lastInvalidPosition = breakPos;
                        lastInvalidWidth = lineWidth;
                        breakPos += widthDelta <= 0 ? 1 : -1;
                    } while(breakPos > lineStart);

                    // When not even one character fits, one character is taken anyway so every
                    // line advances and the loop ends.
                    if(breakPos == lineStart)
                    {
                        breakPos++;
                        lineWidth = getTextExtentX(textRun, lineStart, 1);
                    }

                    // move the break back to the start of the word it falls into
                    int pos = breakPos;
                    // Example: "hello world" with the break at index 8 ('r') walks back past "wo"
                    // to the space at 5, then finds 'o' at 4 not followed by text, and moves the
                    // break to 5 so the line is "hello". A single word with no space before the
                    // break keeps the mid-word break.
                    boolean blankLine = Character.isWhitespace(textRun.charAt(pos));
                    while(--pos >= lineStart)
                    {
                        boolean isSpace = Character.isWhitespace(textRun.charAt(pos));
                        if(!isSpace && blankLine)
                        {
                            if(breakPos > pos + 1)
                            {
                                breakPos = pos + 1;
                                lineWidth = getTextExtentX(textRun, lineStart, breakPos - lineStart);
                            }
                            break;
                        }
                        blankLine = isSpace;
                    }
                    lineEnd = breakPos;
                }
                // Grows all three arrays together before writing index numLines; numLines equals
                // the length only when every slot is already used.
                if(numLines == lineWidths.length)
                {
                    lineStarts = ArrayUtil.realloc(lineStarts, 2 * numLines);
                    lineEnds = ArrayUtil.realloc(lineEnds, 2 * numLines);
                    lineWidths = ArrayUtil.realloc(lineWidths, 2 * numLines);
                }
                lineWidths[numLines] = lineWidth;
                if(lineWidth > longestLineWidth)
                    longestLineWidth = lineWidth;
                lineStarts[numLines] = lineStart;
                lineEnds[numLines] = lineEnd;
                lineStart = lineEnd;
                char c;
                // Skips the separator after the line: one CR, CR LF or LF ends the skip, and other
                // whitespace is dropped, so wrapped lines do not start with blanks.
                do
                {
                    if((c = textRun.charAt(lineStart)) == '\r')
                    {
                        if(textRun.charAt(++lineStart) == '\n')
                            lineStart++;
                        break;
                    }
                    if(c == '\n')
                    {
                        lineStart++;
                        break;
                    }
                    if(!Character.isWhitespace(c))
                        break;
                    lineStart++;
                } while(true);
                // Reaching the end of the text stops the loop without counting another line, so a
                // final line break adds no empty line.
                if(lineStart == textLength)
                    break;
                numLines++;
            }

        } else
        {
            // Without wrapping, the whole run is one line at index 0 and numLines stays 0.
            lineStarts[0] = 0;
            lineEnds[0] = textLength;
            lineWidths[0] = longestLineWidth = getTextExtentX(textRun);
        }
        // Total block height is the text height times the line count: 3 lines of height 16 give
        // 48.
        int yStartPos = getTextHeight() * (numLines + 1);
        // Measure-only mode: sets the bottom from the block height, sets the right edge too when
        // 0x800 is also given, and draws nothing.
        if((uFormat & 0x200L) != 0L)
        {
            bounds.bottom = bounds.top + yStartPos;
            if((uFormat & 0x800L) != 0L)
                bounds.right = bounds.left + longestLineWidth;
            return;
        }
        int curPosY = bounds.top;
        // Vertical centring puts the block's middle at the middle of the bounds: top 0, bottom 100
        // and height 48 give 26.
        if((uFormat & 0x20L) != 0L)
            curPosY = (bounds.top + bounds.bottom) / 2 - yStartPos / 2;
        else
        if((uFormat & 0x40L) != 0L)
            curPosY = bounds.bottom - yStartPos;
        // Converts the top of the first line into its baseline for drawChars.
        curPosY += getTextAscent();
        // The clip is saved only when the text block is taller or wider than the bounds, and it is
        // restored after the last line.
        boolean nedToRestoreClip = yStartPos > bounds.getHeight() || longestLineWidth > boundsWidth;
        if(nedToRestoreClip)
            saveClip(bounds);
        int lineIndex = 0;
    
        do
        {
            int currentLineWidth = lineWidths[lineIndex];
            int curPosX = bounds.left;
            // Horizontal alignment is computed per line from that line's stored width.
            if((uFormat & 2L) != 0L)
                curPosX = (bounds.left + bounds.right) / 2 - currentLineWidth / 2;
            else
            if((uFormat & 4L) != 0L)
                curPosX = bounds.right - currentLineWidth;
            int currStartPos = lineStarts[lineIndex];
            int currstEnd = lineEnds[lineIndex];
            int currLen = currstEnd - currStartPos;
            // The last line (index numLines) is left unjustified even when flag 8 is set.
            if(lineIndex < numLines && (uFormat & 8L) != 0L)
            {
                // justified: spread the remaining width over the spaces of the line
                int sndregdwordwidth = 0;
                int wordsWidth = 0;
                int indexOfLastSpaceplusOne = currStartPos;
                int measuteTextFromPos = currStartPos;
                for(int i = currStartPos; i != currstEnd; i++)
                {
                    char l = textRun.charAt(i);
                    if(l == ' ')
                    {
                        sndregdwordwidth++;
                        wordsWidth += getTextExtentX(textRun, measuteTextFromPos, i - measuteTextFromPos);
                        measuteTextFromPos = i + 1;
                    }
                }

                int textWidth = wordsWidth + getTextExtentX(textRun, measuteTextFromPos, currstEnd - measuteTextFromPos);
                // The spare width is shared evenly among the spaces, and the space glyphs
                // themselves are not drawn: bounds 200 with 170 pixels of words and 3 spaces put
                // 10 pixels between words. A line without spaces gets no extra gap.
                double offs = sndregdwordwidth == 0 ? 0.0D : (double) (boundsWidth - textWidth) / (double) sndregdwordwidth;
                double currentXDrawPos = (double) curPosX;

                for(int i = currStartPos; i != currstEnd; i++)
                {
                    if(textRun.charAt(i) == ' ')
                    {
                        // Positions accumulate as doubles and are rounded only at drawing time, so
                        // rounding errors do not build up along the line.
                        drawChars(textRun, indexOfLastSpaceplusOne, i - indexOfLastSpaceplusOne, (int) (currentXDrawPos + 0.5D),
                                curPosY);
                        double strwidth = getTextExtentX(textRun, indexOfLastSpaceplusOne, i - indexOfLastSpaceplusOne);
                        currentXDrawPos += strwidth;
                        indexOfLastSpaceplusOne = i + 1;
                        currentXDrawPos += offs;
                    }
                }

                drawChars(textRun, indexOfLastSpaceplusOne, currstEnd - indexOfLastSpaceplusOne, (int)(currentXDrawPos + 0.5D), curPosY);
            } else
            {
                drawChars(textRun, currStartPos, currLen, curPosX, curPosY);
            }
            lineIndex++;
            // lineIndex runs from 0 to numLines inclusive, because numLines is the last index.
            if(lineIndex > numLines)
            {
                if(nedToRestoreClip)
                    restoreClip();
                return;
            }
            curPosY += getTextHeight();
        } while(true);
    }

    public void drawText(TextRun textRun, Rect rect, long dwdt_flags, Justification justification)
    {
        getTextRenderer().drawText(this, textRun, rect, dwdt_flags, justification);
    }

    /**
     * Underline and strikeout are drawn as lines: underline half the descent below the baseline
     * and strikeout a third of the ascent above it. Descent 4 and ascent 12 give 2 below and 4
     * above.
     */
    public void drawChars(TextRun textRun, int start, int length, int x, int y)
    {
        if(length == 0)
            return;
        drawText(textRun.m_chars, start, length, x, y);
        if(font.m_bStrikeout || font.m_bUnderline)
        {
            // The decoration replaces the current pen with a solid width-1 pen in the text color
            // and moves the current position; neither is restored.
            setPen(1, 1, textColor);
            int x2 = x + getTextExtentX(textRun, start, length);
            if(font.m_bUnderline)
                drawLine(x, y + getTextDescent() / 2, x2, y + getTextDescent() / 2);
            if(font.m_bStrikeout)
                drawLine(x, y - getTextAscent() / 3, x2, y - getTextAscent() / 3);
        }
    }

    /**
     * An angle of zero, or rotation disabled through setTextRotate, goes to the plain overload.
     * Otherwise the decorations are drawn along the rotated baseline direction (cos, sin) from the
     * start point.
     */
    public void drawChars(TextRun textRun, int start_pos, int length, int start_x, int start_y, double airadians)
    {
        if(airadians == 0 || !canRotateText())
        {
            drawChars(textRun, start_pos, length, start_x, start_y);
            return;
        }
        if(length == 0)
            return;
        drawText(textRun.m_chars, start_pos, length, start_x, start_y, airadians);
        if(font.m_bStrikeout || font.m_bUnderline)
        {
            setPen(1, 20, textColor);
            double fSin = Math.sin(airadians);
            double fCos = Math.cos(airadians);
           
            int width = getTextExtentX(textRun, start_pos, length);

            if(font.m_bUnderline)
                drawLine(start_x, start_y, (int)(start_x + width * fCos + 0.5D), (int)(start_y + width * fSin + 0.5D));
           
            if(font.m_bStrikeout)
            {
                // The strikeout is moved perpendicular to the baseline by half the text height
                // minus the descent: height 16 and descent 4 at angle 0 put it 4 pixels above the
                // baseline.
                int x1 = (int)(start_x - fSin * getTextDescent() + fSin * (getTextHeight() / 2) + 0.5D);
                int y1 = (int)(start_y + fCos * getTextDescent() - fCos * (getTextHeight() / 2) + 0.5D);
                             
                int x2 = (int)(x1 + width * fCos + 0.5D);
                int y2 = (int)(y1 + width * fSin + 0.5D);
                             
                drawLine(x1, y1, x2, y2);             
            }
        }
    }

    
    public FillBrush getCurrentBrush()
    {
        return brush;
    }

    public app.gfx.Font getCurrentFont()
    {
        return font;
    }

    /**
     * Reports whether the current font already matches in height, bold, italic and name (a null
     * current name matches any name), and whether its color index differs from -1. The new font is
     * always copied in, whatever the result.
     */
    protected boolean updateFont(app.gfx.Font newFont)
    {
        boolean sameFont = font.color.getIndex() != -1 && font.m_nHeight == newFont.m_nHeight && font.m_bBold == newFont.m_bBold && font.m_bItalic == newFont.m_bItalic && (font.m_name == null || font.m_name.equals(newFont.m_name));
        font.copy(newFont);
        return sameFont;
    }

    /**
     * A null font clears the cache and sets the color index to -1, so the next real font always
     * reaches setFnt. Otherwise setFnt is called only when the font, the scale argument, the
     * resolution or the context's own scale has changed since the last call.
     */
    public void setFont(app.gfx.Font newFont, int scale, int resolution)
    {
        if(newFont == null)
        {
            fontHeight = -1;
            fontIndex = -1;
            fontLeading = -1;
            
            font.color = new FontIndex(-1);
        } else
        {
            textColor = newFont.color.getIndex();
            // updateFont is the first operand, so the font copy happens on every call even when a
            // later comparison decides the result.
            if(!updateFont(newFont) || scale != fontHeight || resolution != fontIndex || getScale() != fontLeading)
            {
                fontHeight = scale;
                fontIndex = resolution;
                fontLeading = getScale();
                setFnt(newFont, scale, resolution);
            }
        }
    }

    /**
     * Falls back to the current scaled Y resolution when no font resolution has been cached.
     */
    public int getFontRes()
    {
        return fontIndex != -1 ? fontIndex : getLogPixelsY();
    }

    /**
     * Falls back to 100 percent when no font scale has been cached.
     */
    public int getFontScale()
    {
        return fontHeight != -1 ? fontHeight : 100;
    }

    public void setImageMap(ImageMap imageMap)
    {
        this.imageMap = imageMap;
    }

    public ImageMap getImageMap()
    {
        return imageMap;
    }

    public boolean isGeneratingImageMap()
    {
        return imageMap != null;
    }

    /**
     * Pops back to the parent image map; AssertionError is raised when there is no map or no
     * parent.
     */
    public void collapseImageMap()
    {
        if(imageMap != null && imageMap.getParent() != null)
            imageMap = imageMap.getParent();
        else
            throw new AssertionError();
    }

    public boolean isScaleBrushes()
    {
        return scaleBrushes;
    }

    public void setScaleBrushes(boolean bScaleBrushes)
    {
        scaleBrushes = bScaleBrushes;
    }

    /**
     * Both pie slice primitives do nothing in this class, so pieSlice draws nothing unless a
     * subclass overrides them.
     */
    public void fillPieSlice(double x, double y, double width, double height, double startAngle, double sweepAngle)
    {
    }

    public void framePieSlice(double x, double y, double width, double height, double startAngle, double sweepAngle)
    {
    }

    public void pieSlice(double x, double y, double width, double height, double startAngle, double sweepAngle)
    {
        if(!brush.isHollow())
            fillPieSlice(x, y, width, height, startAngle, sweepAngle);
        if(!pen.isNull())
            framePieSlice(x, y, width, height, startAngle, sweepAngle);
    }

    public LocaleSettings getGroup()
    {
        return localeSettings;
    }

    /**
     * Returns 1 when the pen's device width is zero, negative or odd and 0 when it is even. At a
     * scaled resolution of 96, weight 15 twips is 1 pixel and gives 1, and weight 30 twips is 2
     * pixels and gives 0.
     */
    public int getLineOffsetX(PenImpl pen)
    {
        int width = twips2DeviceX(pen.getWeight());
        return width <= 0 || width % 2 != 0 ? 1 : 0;
    }

    public int getLineOffsetY(PenImpl pen)
    {
        int width = twips2DeviceY(pen.getWeight());
        return width <= 0 || width % 2 != 0 ? 1 : 0;
    }

    /**
     * Multiplies in long so that large values times the percentage do not overflow int, then
     * truncates toward zero on division.
     */
    private static int scaleLong(int val, int scale)
    {
        return (int)((long)val * (long)scale / 100L);
    }
    
    /**
     * roundImpl chooses rounding over truncation: 7 at 70 percent is 4.9, which rounds to 5 but
     * truncates to 4. At 100 percent the value is returned unchanged.
     */
    protected static int scale(int value, int percent, boolean roundImpl)
    {
        if(percent == 100)
            return value;
        else
            return roundImpl ? roundScaled(value, percent) : scaleLong(value, percent);
    }

    public int getPercentOfTextHeight(int percent, boolean roundImpl)
    {
        return scale(getTextHeight(), percent, roundImpl);
    }

    public int getPercentOfTextAscent(int percent, boolean roundImpl)
    {
        return scale(getTextAscent(), percent, roundImpl);
    }

    /**
     * roundImpl rounds half the size through MathUtil.roundInt; otherwise integer division
     * truncates it. The three helpers below follow the same rule.
     */
    public int getCenterX(int left, int width, boolean roundImpl)
    {
        return left + (roundImpl ? round((double)width / 2D) : width / 2);
    }

    public int getCenterY(int top, int height, boolean roundImpl)
    {
        return top + (roundImpl ? round((double)height / 2D) : height / 2);
    }

    public int getLeftFromCenter(int centerX, int width, boolean roundImpl)
    {
        return centerX - (roundImpl ? round((double)width / 2D) : width / 2);
    }

    public int getTopFromCenter(int centreY, int height, boolean roundImpl)
    {
        return centreY - (roundImpl ? round((double)height / 2D) : height / 2);
    }

    /**
     * In this class drawing and device coordinates are the same, so these conversions are identity
     * or plain twips conversions.
     */
    public int twips2DrawX(int x)
    {
        return twips2DeviceX(x);
    }

    public int device2DrawX(int x)
    {
        return x;
    }

    public int draw2DeviceX(int x)
    {
        return x;
    }

    public int draw2DeviceY(int y)
    {
        return y;
    }

    /**
     * Converts the font height from twips with the given resolution. The scale is applied only
     * when it is not 100 and dc_logpixelsy differs from getLogPixelsY() scaled by that percentage.
     * Example with getLogPixelsY 96, scale 200 and height 240: dc_logpixelsy 96 gives 16 scaled to
     * 32, while 192 already equals the scaled value and gives 32 directly.
     */
    protected int scaledFontHeight(app.gfx.Font font, int scale, int dc_logpixelsy)
    {
        double res = (double)font.m_nHeight * dc_logpixelsy;
        return scale != 100 && roundScaled(getLogPixelsY(), scale) != dc_logpixelsy ? roundScaled(res / (double)1440, scale) : round(res / (double)1440);
    }

    public abstract void clip(int[] arrx, int[] arry, int count);
}
