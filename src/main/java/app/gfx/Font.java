package app.gfx;

import common.FontOwner;

/**
 * A font: face name, height in twentieths of a point, style flags and colour.
 */
public class Font
{
	public String m_name;
	/**
	 * E.g. 240 is a 12 point font.
	 */
	public int m_nHeight;
	public boolean m_bBold;
	public boolean m_bItalic;
	/**
	 * Kept apart from m_iUnderline; copy and equals take both, so each must be set.
	 */
	public boolean m_bUnderline;
	/** Underline style: 0 none, 1 single, 2 double, -1 single accounting, -2 double accounting. */
	public int m_iUnderline;
	public boolean m_bStrikeout;
	public boolean m_bShadow;
	public boolean m_bOutline;
	public boolean m_bSubscript;
	public boolean m_bSuperscript;
	public int m_iCharSet;
	public int m_iFamily;
	/** Theme font scheme: major, minor, or null. */
	public String m_scheme;
	/**
	 * copy makes both fonts refer to the same color object rather than a new one.
	 */
	public FontIndex color = new FontIndex(0);
	private final FontOwner m_owner;

	public Font(FontOwner owner)
	{
		m_owner = owner;
	}

	/** A font of name, height in twentieths of a point, bold and italic as given. */
	public Font(FontOwner owner, String name, int height, boolean bold, boolean italic)
	{
		m_owner = owner;
		m_name = name;
		m_nHeight = height;
		m_bBold = bold;
		m_bItalic = italic;
	}

	/** A copy with the same owner. */
	public Font clone(core.CloneContext context)
	{
		// The copy keeps this font's owner and shares its color object.
		Font font = new Font(m_owner);
		font.copy(this);
		return font;
	}

	/** A font without owner; height in twentieths of a point. */
	public Font(String name, int height, boolean bold, boolean italic)
	{
		// Owner null; all other fields keep their defaults, color index 0.
		this(null);
		setFont(height, name, bold, italic);
	}

	/** Sets the height (in twentieths of a point), face name and style. */
	public void setFont(int height, String name, boolean bold, boolean italic)
	{
		m_nHeight = height;
		m_name = name;
		m_bBold = bold;
		m_bItalic = italic;
	}

	public FontIndex getColor()
	{
		return color;
	}

	public void setColor(FontIndex color)
	{
		this.color = color;
	}

	/**
	 * Takes every property of the other font; the owner stays.
	 */
	public void copy(Font other)
	{
		m_name = other.m_name;
		m_nHeight = other.m_nHeight;
		m_bBold = other.m_bBold;
		m_bItalic = other.m_bItalic;
		m_bUnderline = other.m_bUnderline;
		m_iUnderline = other.m_iUnderline;
		m_bStrikeout = other.m_bStrikeout;
		m_bShadow = other.m_bShadow;
		m_bOutline = other.m_bOutline;
		m_bSubscript = other.m_bSubscript;
		m_bSuperscript = other.m_bSuperscript;
		m_iCharSet = other.m_iCharSet;
		m_iFamily = other.m_iFamily;
		m_scheme = other.m_scheme;
		color = other.color;
	}

	/** Fonts are equal when every property is; the owner does not count. */
	@Override
	public boolean equals(Object other)
	{
		// Also false for null.
		if (!(other instanceof Font))
			return false;
		Font font = (Font) other;
		// Names and schemes may be null; color is compared by Equal, not by reference.
		return java.util.Objects.equals(m_name, font.m_name) && m_nHeight == font.m_nHeight && m_bBold == font.m_bBold
				&& m_bItalic == font.m_bItalic && m_bUnderline == font.m_bUnderline && m_iUnderline == font.m_iUnderline
				&& m_bStrikeout == font.m_bStrikeout && m_bShadow == font.m_bShadow && m_bOutline == font.m_bOutline
				&& m_bSubscript == font.m_bSubscript && m_bSuperscript == font.m_bSuperscript && m_iCharSet == font.m_iCharSet
				&& m_iFamily == font.m_iFamily && java.util.Objects.equals(m_scheme, font.m_scheme)
				&& (color == null ? font.color == null : font.color != null && color.Equal(font.color));
	}

	@Override
	public int hashCode()
	{
		// Uses only fields that equals compares, so equal fonts always hash alike.
		return java.util.Objects.hash(m_name, m_nHeight, m_bBold, m_bItalic);
	}
}
