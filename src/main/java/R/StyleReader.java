/*
 * Abstract base for the readers that load SpreadsheetML styles; getReadDirector picks the concrete
 * subclass, and each subclass does its reading in Construct. The class holds the package parts,
 * the book context and a StyleParser built on this reader. readFont copies a font element onto a
 * Font, and it uses readColor, which resolves color attributes to palette indices through the
 * workbook palette and applies tints with the HLS conversions below. Static helpers map attribute
 * names to numeric codes, resolve package part paths and write colors back out as XML. The inner
 * style classes compare only for equality.
 */
package R;

import records.StyleItem;
import core.ValueFormat;
import records.XF;

import xmlreader.XmlElementReader;
import xmlreader.XmlParseException;

import app.gfx.Font;
import app.gfx.FontIndex;
import gfx.HexUtil;

import xmldoc.ControlStyle;
import packaging.ReaderContext;
import packaging.XmlUtil;
import packaging.Relationship;

import java.awt.Color;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class StyleReader
{
	/**
	 * Package parts being read and the book context; readColor takes the workbook palette from
	 * environment to turn RGB, theme and tinted colors into palette indices.
	 */
	ReaderContext packageParts;
	/**
	 * Fixed part paths, content types and namespace URIs of a SpreadsheetML package, kept as
	 * package-level statics.
	 */
	static String OPENXML_CONTENT_TYPE_PREFIX = "application/vnd.openxmlformats-";
	static String CONTENT_TYPES_PATH = "/[Content_Types].xml";
	BookContext environment;
	static String RELATIONSHIPS_CONTENT_TYPE = "application/vnd.openxmlformats-package.relationships+xml";
	static String RELATIONSHIPS_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	static String OPENXML_NS_PREFIX = "http://schemas.openxmlformats.org";
	static String SHARED_STRINGS_PATH = "/xl/sharedStrings.xml";
	static String WORKSHEET_RELATIONSHIP_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet";
	static String SHARED_STRINGS_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml";
	static String STYLES_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml";
	static String STYLES_PATH = "/xl/styles.xml";
	static String WORKBOOK_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml";
	static String WORKBOOK_PATH = "/xl/workbook.xml";
	static String WORKBOOK_RELS_PATH = "/xl/_rels/workbook.xml.rels";
	static String WORKSHEET_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml";
	static String XML_CONTENT_TYPE = "application/xml";
	static String CONTENT_TYPES_NS = "http://schemas.openxmlformats.org/package/2006/content-types";
	static String SPREADSHEET_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	StyleParser styleParser;
	
	
	public StyleReader(ReaderContext reader, BookContext book )
	{
		this.packageParts = reader;
		this.environment = book;
		// Built last, so the parser receives a reader whose packageParts and environment are
		// already set.
		styleParser = new StyleParser(this);
	}


	
	/**
	 * Subclasses do the actual reading here; getReadDirector decides which subclass is created.
	 */
	public abstract void Construct() throws IOException;
	
	/**
	 * The base returns null; readColor looks up theme colors through this method, which subclasses
	 * can override.
	 */
	public ThemeData getTheme()
	{
		return null;
	}
	/**
	 * Copies the children of a font element onto font, and a null element changes nothing. For b,
	 * i and strike, a child without val means on; otherwise its val attribute decides. A Font
	 * field whose child is absent keeps its previous value, except the height, which falls back to
	 * 200.
	 */
	protected void readFont(Element fontElem, Font font) {
		if (fontElem == null) {
			return;
		}

		org.w3c.dom.Element  bElem = XmlUtil.getChildNodeByTagName(fontElem, "b");

		if (bElem != null) {
			boolean val = true;
			if (XmlUtil.hasAttribute(bElem, "val")) {
				val = XmlUtil.getAttributeAsBoolean(bElem, "val");
			}
			font.m_bBold=(val);
		}

		org.w3c.dom.Element iElem = XmlUtil.getChildNodeByTagName(fontElem, "i");

		if (iElem != null) {
			boolean val = true;
			if (XmlUtil.hasAttribute(iElem, "val")) {
				val = XmlUtil.getAttributeAsBoolean(iElem, "val");
			}
			font.m_bItalic=(val);
		}

		org.w3c.dom.Element uElem = XmlUtil.getChildNodeByTagName(fontElem, "u");
		if (uElem != null) {
			boolean val = true;
			if (XmlUtil.hasAttribute(uElem, "val")) {
				String v = XmlUtil.getAttribute(uElem, "val");
				// Any underline kind other than none sets the one underline flag; the kind itself
				// is not kept.
				val = (v == null || !v.equalsIgnoreCase("none"));
			}
			font.m_bUnderline=val;
		}

		org.w3c.dom.Element strikeElem = XmlUtil.getChildNodeByTagName(fontElem, "strike");

		if (strikeElem != null) {
			boolean val = true;
			if (XmlUtil.hasAttribute(strikeElem, "val")) {
				val = XmlUtil.getAttributeAsBoolean(strikeElem, "val");
			}
			font.m_bStrikeout = (val);
		}

		org.w3c.dom.Element vertAlignElem = XmlUtil.getChildNodeByTagName(fontElem, "vertAlign");
		if (vertAlignElem != null) {
			String val = null;
			if (XmlUtil.hasAttribute(vertAlignElem, "val")) {
				val = XmlUtil.getAttribute(vertAlignElem, "val");
			}
			// Both flags are set for every vertAlign child, so a baseline value or a missing val
			// clears any earlier subscript or superscript.
			font.m_bSubscript=(val != null && val.equalsIgnoreCase("subscript"));
			font.m_bSuperscript=(val != null && val.equalsIgnoreCase("superscript"));
		}

		Element shadowElem = XmlUtil.getChildNodeByTagName(fontElem, "shadow");
		if (shadowElem != null) {
			font.m_bShadow=true;
		}

		// sz is in points and m_nHeight holds twentieths of a point: 11 becomes 220 and 10.5
		// becomes 210. An unparsable size leaves the height as it was, while a missing sz element
		// sets 200, which is 10 points.
		org.w3c.dom.Element szElem = XmlUtil.getChildNodeByTagName(fontElem, "sz");
		if (szElem != null) {
			String val = XmlUtil.getAttribute(szElem, "val");
			try {
				font.m_nHeight=(int) (Double.parseDouble(val) * 20);
			} catch (NumberFormatException e) {
			}
		} else {
			font.m_nHeight=200;
		}

		org.w3c.dom.Element fontNameElem = XmlUtil.getChildNodeByTagName(fontElem, "name");
		if (fontNameElem != null) {
			String val = XmlUtil.getAttribute(fontNameElem, "val");
			font.m_name=(val);
		}

		// rFont is read after name, so when both are present the rFont value wins.
		org.w3c.dom.Element rFontNameElem = XmlUtil.getChildNodeByTagName(fontElem, "rFont");
		if (rFontNameElem != null) {
			String val = XmlUtil.getAttribute(rFontNameElem, "val");
			font.m_name=val;
		}

		Element charsetElement = XmlUtil.getChildNodeByTagName(fontElem, "charset");
		if (charsetElement != null) {
			String val = XmlUtil.getAttribute(charsetElement, "val");
			// An unparsable charset keeps the previous character set.
			try {
				font.m_iCharSet=(Integer.parseInt(val));
			} catch (NumberFormatException e) {
			}
		}

		Element colorElem = XmlUtil.getChildNodeByTagName(fontElem, "color");
		if (colorElem != null) {
			try {
				FontIndex idx = readColor(colorElem);
				font.setColor(idx);
			} catch (NumberFormatException e) {
				e.printStackTrace();

			}
		}

	}
	/**
	 * Resolves a color element to a FontIndex by checking the attributes in a fixed order. auto
	 * returns index 0, and indexed returns only a fixClr-mapped palette index. Otherwise rgb and
	 * then theme each set k and its nearest palette index, so theme wins when both are present. A
	 * tint then reworks whichever color was found; without tint the result carries k, which stays
	 * -1 when neither rgb nor theme was given.
	 */
	FontIndex readColor(Element colorElem) {
		int index = 0;
		String auto = XmlUtil.getAttribute(colorElem, "auto");
		String indexed = XmlUtil.getAttribute(colorElem, "indexed");
		String rgb = XmlUtil.getAttribute(colorElem, "rgb");
		String theme = XmlUtil.getAttribute(colorElem, "theme");
		String tint = XmlUtil.getAttribute(colorElem, "tint");
		try {
			if (auto != null){
				return new FontIndex(index);
			}


			if (indexed != null){
				index = fixClr(Integer.parseInt(indexed), 0);
				return new FontIndex(index);
			}
			int k=-1;

			if (rgb != null){
				// The hex ARGB value is parsed as a long because values such as FFFF0000 exceed
				// Integer.MAX_VALUE; the int cast keeps the low 32 bits, so the alpha byte ends up
				// in the sign bit.
				k = (int) Long.parseLong(rgb, 16);
				index = environment.getBook().getPalette().getNearestPaletteIndex(k,8);
			}


			if (theme != null){
				k = getTheme().getThemeColor(Integer.parseInt(theme)).getRGB();
				index = environment.getBook().getPalette().getNearestPaletteIndex(k,8);
			}

			// The base color is k when rgb or theme supplied one, otherwise the RGB of the palette
			// entry at index, which is 0 when neither was present; the tinted RGB is then matched
			// to a new nearest index and both are returned.
			if (tint != null){
				double dTint = Double.parseDouble(tint);
				double tintinv = 1.0 - dTint;
				environment.getBook().getPalette().getRed(index);
				environment.getBook().getPalette().getGreen(index);
				environment.getBook().getPalette().getBlue(index);

				int idx = environment.getBook().getPalette().getRGB(index);
				int k1=-1;
				if(k!=-1){
					k1=k;
				}else{
					k1=idx;
				}
				Color col = new Color(k1);
				Color result1 = ConvertColorByTint(col, dTint);
				int k3=-1;
				k3=result1.getRGB();
				index = environment.getBook().getPalette().getNearestPaletteIndex(k3,8);
				return new FontIndex(k3,index);
			}



			return new FontIndex(k,index);

		} catch (NumberFormatException e) {
			// A malformed number ends up here: the stack trace is printed and only the index
			// reached so far is returned, so a bad tint after a valid rgb keeps that rgb's palette
			// index but drops its RGB.
			e.printStackTrace();

		}
		return new FontIndex(index);
	}


	String parseString(String xml) {

		return null;
	}

	public ValueFormat getDxfValueFormat(int xfid) {
		return null;
	}


	/**
	 * Chooses the concrete reader. detailMode 0, or any mode when the StAX XMLInputFactory class
	 * cannot be loaded, gives a DefaultReader. Mode 2 with StAX gives an XlsxNames, and any other
	 * non-zero mode with StAX leaves builder null, which is what gets returned.
	 */
	public static StyleReader getReadDirector(ReaderContext reader,  BookContext book, int detailMode)
	{
		StyleReader builder = null;
		boolean canUseStax = isStaxAvailable();
		if (detailMode != 0 && canUseStax)
		{
			if ( detailMode == 2)
			{
				builder = new XlsxNames(reader, book);
			}
		}
		else
		{
			builder = new DefaultReader(reader, book);
		}

		return builder;
	}
	/**
	 * Probes the class path for the StAX factory class without creating an instance; any exception
	 * while loading it counts as unavailable.
	 */
	private static boolean isStaxAvailable()
	{
		try
		{
			Class.forName("javax.xml.stream.XMLInputFactory");
			return true;
		}
		catch (Exception exc)
		{
			return false;
		}
	}

	/**
	 * Maps a stored color index onto the palette range: 0–63 pass through, 64 and 65 wrap to 0 and
	 * 1, and anything higher gives defaultIndex, so fixClr(65, 0) is 1 and fixClr(80, 0) is 0.
	 * Negative values are at most 63 and pass through unchanged.
	 */
	public static int fixClr(int index, int defaultIndex)
	{
		if (index <= 63)
		{
			return index;
		}

		if (index <= 65)
		{
			return index - 64;
		}

		return defaultIndex;
	}

	//Implement the GradientStyle code Function
	public static int StringToExcelGradientStyle(String pattern)
	{
		// Maps a gradient style name to its number, from 0 for Horizontal to 5 for From_Center.
		// Keys must match exactly, including the Diagonl spelling; an unknown name makes get
		// return null, and Integer.parseInt(null) throws NumberFormatException.
		Map<String, String> patternMap = new HashMap<String, String>();
		String c1 = "0";
		String c2 = "1";
		String c3 = "2";
		String c4 = "3";
		String c5 = "4";
		String c6 = "5";
		patternMap.put("Horizontal", c1);
		patternMap.put("Vertical", c2);
		patternMap.put("Diagonl_Up", c3);
		patternMap.put("Diagonl_Down", c4);
		patternMap.put("From_Corner", c5);
		patternMap.put("From_Center", c6);

		return Integer.parseInt(patternMap.get(pattern));

	}


	//Implement the unfixClr function
	public static int unfixClr(int index, int defaultIndex)
	{
		// Only 0 is replaced, so SerializeColor writes an index-only color 0 as indexed="64" and
		// leaves other indices as they are.
		if (index == 0)
		{
			return defaultIndex;
		}

		return index;
	}
	//Implement the SerializeColor function
	public static void SerializeColor(StringWriter writer, String name,FontIndex index)
	{
		// Writes a self-closing element with either an indexed or an rgb attribute; for example,
		// name "color" with index-only 5 gives <color indexed="5" />. A FontIndex that is not
		// index-only is written with rgb taken from getRGB through toHexString8.
		if(index.isIndexOnly())
		{
			index = new FontIndex(unfixClr(index.getIndex(), 64));
		}

		writer.write("<" + name + " ");
		if(index.isIndexOnly())
		{
			writer.write("indexed=\"" + (index.getIndex()));
		}
		else
		{
			int color = index.getRGB();
			String alpha = (HexUtil.toHexString8(color));
			writer.write("rgb=\"" + alpha);
		}
		writer.write("\" />");
	}

	public static void SerializeRgbColor(StringWriter writer, String name, int value)
	{
		// Only the top (alpha) byte is tested: 0xFF336699 goes through toHexString8, while
		// 0x00336699 has alpha 0 and goes through toHexString6.
		if ((value & (0xFF << 24)) != 0) // has alpha
		{
			writer.write("<" + name + " rgb=\"" + HexUtil.toHexString8(value) + "\" />");
		}
		else
		{
			writer.write("<" + name + " rgb=\"" + HexUtil.toHexString6(value) + "\" />");
		}
	}


	/**
	 * Tints in HLS space on a 0–255 scale. A negative tint darkens by scaling luminance by 1 +
	 * tint, so -0.25 turns 200 into 150. A positive tint moves luminance toward 255 by that
	 * fraction, so 0.5 turns 100 into 50 + 127.5 = 177.5. Tint 0 leaves luminance as it is, and
	 * hue and saturation are never changed.
	 */
	public Color ConvertColorByTint(Color color, double tint) {
		HlsValues hls = new HlsValues();
		ConvertRGBtoHLS(color, hls);

		if (tint < 0) {
			hls.dLuminance *= (1.0 + tint);
		}
		if (tint > 0) {
			hls.dLuminance = (hls.dLuminance * (1.0 - tint)) + (255.0 - 255.0 * (1.0 - tint));
		}

		return ConvertHLSToRGB(hls.dHue, hls.dLuminance, hls.dSaturation);
	}


	/**
	 * Fills hls with hue, luminance and saturation, each on a 0–255 scale, where a third of the
	 * hue circle is 85 and a sixth is about 42. Pure red (255, 0, 0) gives luminance (255 * 255 +
	 * 255) / 510 = 128, saturation 255.5 clamped to 255, and hue 42.5 - 42.5 = 0. Grays, where max
	 * equals min, get saturation 0 and hue 170.
	 */
	public static void ConvertRGBtoHLS(Color color, HlsValues hls){
		hls.dHue = 0.0;
		hls.dLuminance = 0.0;
		hls.dSaturation = 0.0;

		int red = color.getRed();
		int green =color.getGreen();
		int blue = color.getBlue();
		int min =  Math.min(red, Math.min(green, blue));;
		int max = Math.max(red, Math.max(green, blue));;
		double diff1;

		diff1 = (double) (max - min);
		double sum = max + min;
		// Works out to (max + min) / 2 plus 0.5, a rounded average of the extremes.
		hls.dLuminance = (sum * 255.0 + 255.0) / 510.0;
		if (max == min) {
			hls.dSaturation = 0.0;
			hls.dHue = 170.0;
		} else {

			if (hls.dLuminance <= 127.0) {
				// The saturation divisor depends on which half the luminance lies in; adding half
				// the divisor rounds the quotient.
				hls.dSaturation = (diff1 * 255.0 + sum / 2.0) / sum;
			} else {
				hls.dSaturation = (diff1 * 255.0 + (510.0 - sum) / 2) / (510.0 - sum);
			}

			// Each channel's distance from the maximum, scaled to a sixth of the hue circle (42)
			// plus 0.5 for rounding; the hue is then offset by 0, 85 or 170 depending on which
			// channel is largest, with red checked first on ties.
			double r1 = (42 * (max - red) + diff1 / 2.0) / diff1;
			double g1 = (42 * (max - green) + diff1 / 2.0) / diff1;
			double b1 = (42 * (max - blue) + diff1 / 2.0) / diff1;

			if (red == max) {
				hls.dHue = b1 - g1;
			} else if (green == max) {
				hls.dHue = 85.0 + r1 - b1;
			} else {
				hls.dHue = 170.0 + g1 - r1;
			}


			// A negative red-sector hue such as -10 becomes 245.
			if (hls.dHue < 0) {
				hls.dHue += 255.0;
			}
			if (hls.dHue > 255.0) {
				hls.dHue -= 255.0;
			}
		}

		// The final clamps keep all three values inside 0–255; saturation can pass 255 through its
		// rounding term, as in the pure red case.
		if (hls.dSaturation < 0) {
			hls.dSaturation = 0.0;
		}
		if (hls.dSaturation > 255.0) {
			hls.dSaturation = 255.0;
		}
		if (hls.dLuminance < 0) {
			hls.dLuminance = 0.0;
		}
		if (hls.dLuminance > 255.0) {
			hls.dLuminance = 255.0;
		}
	}
	/**
	 * Reverses ConvertRGBtoHLS on the same 0–255 scales. Zero saturation gives a gray whose
	 * channels are the truncated luminance. Otherwise dM2 and dM1 are the upper and lower channel
	 * levels, and HueToRGB reads each channel at hue + 85, hue and hue - 85. The results are
	 * clamped to 0–255 before the Color is built.
	 */
	public static Color ConvertHLSToRGB(double hue, double lum, double sat){
		int nRed = 0;
		int nGreen = 0;
		int nBlue = 0;

		if (sat == 0) {
			nRed = nGreen = (int) (lum * 255.0 / 255.0);
			nBlue = nRed;
		} else {
			double dM2 = 0.0;

			if (lum <= 127.0) {
				dM2 = ((lum) * (255.0 + sat) + 127.0) / 255.0;
			} else {
				dM2 = lum + sat - ((lum) * sat + 127.0) / 255.0;
			}

			double dM1 = 2.0 * lum - dM2;
			// (x * 255 + 127) / 255 is x plus about 0.5, so the int cast rounds to the nearest
			// level instead of truncating.
			nRed = (int) ((HueToRGB(dM1, dM2, hue + 85) * 255.0 + 127.0) / 255.0);
			nGreen = (int) ((HueToRGB(dM1, dM2, hue ) * 255.0 + 127.0) / 255.0);
			nBlue = (int) ((HueToRGB(dM1, dM2, hue - 85) * 255.0 + 127.0) / 255.0);
		}

		if (nRed < 0) {
			nRed = 0;
		}
		if (nGreen < 0) {
			nGreen = 0;
		}
		if (nBlue < 0) {
			nBlue = 0;
		}
		if (nRed > 255) {
			nRed = 255;
		}
		if (nGreen > 255) {
			nGreen = 255;
		}
		if (nBlue> 255) {
			nBlue =255;
		}
		return new Color(nRed,nGreen,nBlue);
	}
	/**
	 * Returns the channel level at hue h. One wrap brings h from -255..510 into 0..255. The level
	 * then rises from m1 to m2 over 0–42, holds at m2 up to 127, falls back over 127–170 and stays
	 * at m1 beyond; the 42 / 2 term adds 0.5 to both ramps for rounding.
	 */
	public static double HueToRGB(double m1, double m2, double h){
		double dRet = 0.0;

		if (h < 0) {
			h += 255.0;
		}
		if (h > 255.0) {
			h -= 255.0;
		}

		if (h < 42.0) {
			dRet = m1 + ((m2 - m1) * h + (42.0 / 2.0)) / 42.0;
		} else if (h < 127.0) {
			dRet = m2;
		} else if (h < 170.0) {
			dRet = m1 + ((m2 - m1) * (170.0 - h) + (42.0 / 2.0)) / 42.0;
		} else {
			dRet = m1;
		}

		return dRet;
	}

	/**
	 * Resolves a relationship target against a folder path. A trailing slash is dropped, each
	 * leading ../ removes the last segment while a slash remains, and a relative target is
	 * appended, so /xl/worksheets with ../media/image1.png gives /xl/media/image1.png. A target
	 * starting with / is returned without that slash, so /xl/styles.xml gives xl/styles.xml. path
	 * must be non-empty, since its last character is read first.
	 */
	static public String CombinePath(String path, String relation)
	{
		if (path.charAt(path.length() - 1) == '/')
		{
			path = path.substring(0,path.length() - 1);
		}

		while (relation.startsWith("../"))
		{
			int i = path.lastIndexOf('/');
			// With no slash left, any remaining ../ prefixes stay in relation and are appended as
			// plain text.
			if (i < 0)
			{
				break;
			}
			relation = relation.substring(3);
			path = path.substring(0, i );
		}

		if (!relation.startsWith("/"))
		{
			return path + '/' + relation;
		}
		else
		{
			return relation.substring(1, relation.length());
		}
	}

	/**
	 * Builds the relationships part path for a part: /xl/workbook.xml gives
	 * /xl/_rels/workbook.xml.rels, the same as WORKBOOK_RELS_PATH, and a name with no slash, such
	 * as a.xml, gives _rels/a.xml.rels.
	 */
	public static String GetCorrespondingRelations(String path)
	{
		int i = path.lastIndexOf('/');
		String di = "";
		if (i >= 0)
		{
			di = path.substring(0,i +1);
		}

		String fn = path.substring(i + 1);
		return di + "_rels" + '/' + fn + ".rels";
	}

	/**
	 * Sets style and variant from a gradient angle in degrees, and opposite angles share a style:
	 * 0/180 Vertical, 45/225 Diagonl_Up, 90/270 Horizontal, 135/315 Diagonl_Down. The smaller
	 * angle of each pair gets variant 1 and the larger gets variant 2. Matching is exact, so any
	 * other angle, such as 30 or 90.5, leaves fill unchanged.
	 */
	public void SetGradientStyleVariant(FillPatternData fill,double angle){
		if (angle == 90)
		{
			//horizontal gradient
			fill.GradientStyle = StringToExcelGradientStyle("Horizontal");
			fill.GradientVariant = StringToExcelGradientVariants("ShadingVariants_1");

		}
		else if (angle == 135)
		{
			fill.GradientStyle= StringToExcelGradientStyle("Diagonl_Down");
			fill.GradientVariant = StringToExcelGradientVariants("ShadingVariants_1");
		}
		else if (angle == 0)
		{
			fill.GradientStyle = StringToExcelGradientStyle("Vertical");
			fill.GradientVariant = StringToExcelGradientVariants("ShadingVariants_1");
		}
		else if (angle == 45)
		{
			//Upward Diagonal gradient
			fill.GradientStyle = StringToExcelGradientStyle("Diagonl_Up");
			fill.GradientVariant = StringToExcelGradientVariants("ShadingVariants_1");

		}
		else if (angle == 180)
		{
			fill.GradientStyle = StringToExcelGradientStyle("Vertical");
			fill.GradientVariant = StringToExcelGradientVariants("ShadingVariants_2");
		}
		else if (angle == 225)
		{
			fill.GradientStyle = StringToExcelGradientStyle("Diagonl_Up");
			fill.GradientVariant = StringToExcelGradientVariants("ShadingVariants_2");
		}
		else if (angle == 270)
		{
			fill.GradientStyle = StringToExcelGradientStyle("Horizontal");
			fill.GradientVariant = StringToExcelGradientVariants("ShadingVariants_2");
		}
		else if (angle == 315)
		{
			//downward diagonal gradient
			fill.GradientStyle = StringToExcelGradientStyle("Diagonl_Down");
			fill.GradientVariant = StringToExcelGradientVariants("ShadingVariants_2");

		}
	}

	/**
	 * Maps ShadingVariants_1 to ShadingVariants_4 onto 1–4; as with the style lookup, an unknown
	 * key ends in NumberFormatException from Integer.parseInt(null).
	 */
	public static int StringToExcelGradientVariants(String pattern) {
		Map<String, String> patternMap = new HashMap<String, String>();
		String c1 = "1";
		String c2 = "2";
		String c3 = "3";
		String c4 = "4";
		patternMap.put("ShadingVariants_1",c1);
		patternMap.put("ShadingVariants_2", c2);
		patternMap.put("ShadingVariants_3", c3);
		patternMap.put("ShadingVariants_4", c4);

		return Integer.parseInt(patternMap.get(pattern));
	}
	/**
	 * Maps an operator name, ignoring case, to its numeric code, so greaterThan gives 5 and
	 * notEqual gives 4; unrecognized names give 0.
	 */
	public short getCFOperator(String value)
	{
		if (value.equalsIgnoreCase("between"))
		{
			return 1;
		}
		else if (value.equalsIgnoreCase("equal"))
		{
			return 3;
		}
		else if (value.equalsIgnoreCase("greaterThan"))
		{
			return 5;
		}
		else if (value.equalsIgnoreCase("greaterThanOrEqual"))
		{
			return 7;
		}
		else if (value.equalsIgnoreCase("lessThan"))
		{
			return 6;
		}
		else if (value.equalsIgnoreCase("lessThanOrEqual"))
		{
			return 8;
		}
		else if (value.equalsIgnoreCase("notBetween"))
		{
			return 2;
		}
		else if (value.equalsIgnoreCase("notEqual"))
		{
			return 4;
		}
		else if (value.equalsIgnoreCase("notContains"))
		{
			return 12;
		}
		else if (value.equalsIgnoreCase("beginsWith"))
		{
			return 9;
		}
		else if (value.equalsIgnoreCase("containsText"))
		{
			return 10;
		}
		else if (value.equalsIgnoreCase("endsWith"))
		{
			return 11;
		}

		return 0;
	}
	/**
	 * Maps a rule type name, ignoring case, to its code, so cellIs gives 1 and top10 gives 16;
	 * unrecognized names give 0.
	 */
	public short getCFType(String value)
	{
		if (value.equalsIgnoreCase("cellIs"))
		{
			return 1;
		}
		else if (value.equalsIgnoreCase("beginsWith"))
		{
			return 19;
		}
		else if (value.equalsIgnoreCase("expression"))
		{
			return 2;
		}
		else if (value.equalsIgnoreCase("aboveAverage"))
		{
			return 3;
		}
		else if (value.equalsIgnoreCase("colorScale"))
		{
			return 4;
		}
		else if (value.equalsIgnoreCase("containsBlanks"))
		{
			return 5;
		}
		else if (value.equalsIgnoreCase("containsErrors"))
		{
			return 6;
		}
		else if (value.equalsIgnoreCase("containsText"))
		{
			return 7;
		}
		else if (value.equalsIgnoreCase("dataBar"))
		{
			return 8;
		}
		else if (value.equalsIgnoreCase("duplicateValues"))
		{
			return 9;
		}
		else if (value.equalsIgnoreCase("endsWith"))
		{
			return 10;
		}
		else if (value.equalsIgnoreCase("iconSet"))
		{
			return 11;
		}
		else if (value.equalsIgnoreCase("notContainsBlanks"))
		{
			return 12;
		}
		else if (value.equalsIgnoreCase("notContainsErrors"))
		{
			return 13;
		}
		else if (value.equalsIgnoreCase("notContainsText"))
		{
			return 14;
		}
		else if (value.equalsIgnoreCase("timePeriod"))
		{
			return 15;
		}
		else if (value.equalsIgnoreCase("top10"))
		{
			return 16;
		}
		else if (value.equalsIgnoreCase("uniqueValues"))
		{
			return 17;
		}

		return 0;
	}

	/**
	 * A null pattern gives 0, the same code as none. The other names map to 0–18 in table order
	 * and must match case exactly; an unknown name ends in NumberFormatException from
	 * Integer.parseInt(null).
	 */
	public int StringToFillPattern(String pattern)
	{
		if (pattern == null)
		{
			return 0;
		}
		Map<String, String> patternMap = new HashMap<String, String>();
		String c1   ="0";
		String c2   ="1";
		String c3   ="2";
		String c4   ="3";
		String c5   ="4";
		String c6   ="5";
		String c7   ="6";
		String c8   ="7";
		String c9   ="8";
		String c10   ="9";
		String c11   ="10";
		String c12   ="11";
		String c13   ="12";
		String c14   ="13";
		String c15   ="14";
		String c16   ="15";
		String c17   ="16";
		String c18   ="17";
		String c19   ="18";
		patternMap.put("none", c1);
		patternMap.put("solid", c2);
		patternMap.put("mediumGray", c3);
		patternMap.put("darkGray", c4);
		patternMap.put("lightGray",c5);
		patternMap.put("darkHorizontal", c6);
		patternMap.put("darkVertical", c7);
		patternMap.put("darkDown", c8);
		patternMap.put("darkUp",  c9);
		patternMap.put("darkGrid",  c10);
		patternMap.put("darkTrellis", c11);
		patternMap.put("lightHorizontal", c12);
		patternMap.put("lightVertical",  c13);
		patternMap.put("lightDown", c14);
		patternMap.put("lightUp", c15);
		patternMap.put("lightGrid", c16);
		patternMap.put("lightTrellis",c17);
		patternMap.put("gray125", c18);
		patternMap.put("gray0625",  c19);
		return Integer.parseInt(patternMap.get(pattern));
	}

	/**
	 * A null value gives 0 like none, and the two accounting styles get the negative codes -1 and
	 * -2, unlike single (1) and double (2). Unknown or differently cased names end in
	 * NumberFormatException.
	 */
	public int StringToUnderLine(String underline)
	{
		if (underline == null)
		{
			return 0;
		}
		Map<String, String> patternMap = new HashMap<String, String>();
		String c1   ="0";
		String c2   ="1";
		String c3   ="2";
		String c4   ="-1";
		String c5   ="-2";
		patternMap.put("none", c1);
		patternMap.put("single", c2);
		patternMap.put("double", c3);
		patternMap.put("singleAccounting", c4);
		patternMap.put("doubleAccounting",c5);
		return Integer.parseInt(patternMap.get(underline));
	}

	/**
	 * Reads attTag through reader.attributes(attTag) and returns defaultValue when that yields
	 * nothing. Only the first item is looked at, and an item other than attTag throws
	 * AssertionError.
	 */
	protected static boolean readBoolean(XmlElementReader reader,  Enum attTag, boolean defaultValue) throws XmlParseException
	{
		Iterator it = reader.attributes(attTag).iterator();

		// we expect one or zero attributes
		if (it.hasNext())
		{
			Enum aatt = (Enum) it.next();
			if (aatt != attTag)
			{
				throw new AssertionError();
			}
			return reader.getBoolean();
		}
		else
		{
			return defaultValue;
		}
	}



	/**
	 * Field-only holder; nothing in it is computed or checked.
	 */
	class Control
	{
		int id;
		String name;
		String text;
		ControlStyle style;
		String label;
		String relationId;
		Relationship relation;
		int shapeId;
		String markup;
	}

	class ZipArchiveItem
	{
		String name;
		byte[] data;
		ZipArchiveItem(String name, byte [] data)
		{
			this.name = name;
			this.data = data;
		}
	}
	/**
	 * Border settings kept in five parallel slots, where BorderStyle[i] pairs with
	 * BorderColorIndex[i].
	 */
	class BordersData extends XF
	{
		public int[] BorderStyle = new int[5];
		public FontIndex[] BorderColorIndex = new FontIndex[5];
		public boolean m_bDiagonalUp;
		public boolean m_bDiagonalDown;

		/**
		 * Tests equality only: it returns 0 when all five style and color pairs and both diagonal
		 * flags match, otherwise 1, never a negative ordering. another must be a BordersData, or
		 * the cast throws ClassCastException.
		 */
		@Override
		public int compare(StyleItem another) {
			BordersData af = (BordersData)another;
			boolean eq = BorderStyle[0] == af.BorderStyle[0] && BorderColorIndex[0].Equal(af.BorderColorIndex[0]) &&
					BorderStyle[1] == af.BorderStyle[1] && BorderColorIndex[1].Equal(af.BorderColorIndex[1]) &&
					BorderStyle[2] == af.BorderStyle[2] && BorderColorIndex[2].Equal(af.BorderColorIndex[2]) &&
					BorderStyle[3] == af.BorderStyle[3] && BorderColorIndex[3].Equal(af.BorderColorIndex[3]) &&
					BorderStyle[4] == af.BorderStyle[4] && BorderColorIndex[4].Equal(af.BorderColorIndex[4]) &&
					m_bDiagonalUp == af.m_bDiagonalUp && m_bDiagonalDown == af.m_bDiagonalDown;
			return eq ? 0 : 1;
		}
		/**
		 * Fills every color slot so compare can call Equal on each one without a null check.
		 */
		BordersData(){
			BorderColorIndex[0] = new FontIndex(0);
			BorderColorIndex[1] = new FontIndex(0);
			BorderColorIndex[2] = new FontIndex(0);
			BorderColorIndex[3] = new FontIndex(0);
			BorderColorIndex[4] = new FontIndex(0);
		}
	}
	class FillPatternData extends XF
	{
		/**
		 * Colors default to index 0, so compare can call Equal on fills made with the no-argument
		 * constructor.
		 */
		FontIndex foreground = new FontIndex(0);
		FontIndex background = new FontIndex(0);
		int pattern;
		public int GradientVariant;
		public int GradientStyle;

		/**
		 * Two fills whose patterns are both 0 compare equal whatever their colors and gradient
		 * fields. Otherwise pattern, both colors, GradientVariant and GradientStyle must all match
		 * to give 0, else 1.
		 */
		@Override
		public int compare(StyleItem another) {
			FillPatternData af = (FillPatternData)another;
			if (af.pattern != 0 || this.pattern != 0)
				return this.pattern == af.pattern && this.foreground.Equal(af.foreground) && this.background.Equal(af.background) && this.GradientVariant == af.GradientVariant && this.GradientStyle == af.GradientStyle ? 0 : 1;
			return 0;
		}
		FillPatternData(){

		}
		/**
		 * Stores the given FontIndex objects themselves, replacing the FontIndex(0) defaults.
		 */
		FillPatternData(int pattern, FontIndex foreground, FontIndex background){

			this.pattern = pattern;
			this.foreground = foreground;
			this.background = background;
		}
	}

}
