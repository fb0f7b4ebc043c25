package model;

/** A file to be read: its name, and the file type that reading it found. */
public class FileInfo
{
	private String name;
	/**
	 * Stays 0 until setFileType records what reading found; the constructors leave it 0.
	 */
	private short fileType;

	public FileInfo()
	{
	}

	public FileInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public short getFileType()
	{
		return fileType;
	}

	public void setFileType(short fileType)
	{
		this.fileType = fileType;
	}
}
