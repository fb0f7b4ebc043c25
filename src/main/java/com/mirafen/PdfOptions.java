package com.mirafen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Options of a PDF export: font embedding, the font directories to search and the encoding per font name. */
public class PdfOptions
{
	/**
	 * Fonts are embedded unless told otherwise.
	 */
	private boolean embedFonts = true;
	private List fontDirectories;
	private Map fontEncodings;

	public boolean getEmbedFonts()
	{
		return embedFonts;
	}

	public List getFontDirectories()
	{
		return fontDirectories;
	}

	/** The usual font directories of Windows, macOS and Unix that exist on this machine. */
	public List getDefaultFontDirectories()
	{
		List dirs = new ArrayList();
		String windir = System.getenv("WINDIR");
		String home = System.getProperty("user.home");
		String[] candidates = {
			windir == null ? null : windir + File.separator + "Fonts",
			"/Library/Fonts", "/System/Library/Fonts", home + "/Library/Fonts",
			"/usr/share/fonts", "/usr/local/share/fonts", home + "/.fonts", home + "/.local/share/fonts"
		};
		for (String dir : candidates)
			if (dir != null && new File(dir).isDirectory())
				dirs.add(dir);
		return dirs;
	}

	public Map getFontEncodings()
	{
		return fontEncodings;
	}
}
