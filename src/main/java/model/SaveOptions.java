package model;

/** How a book is written: the file type, options, the passwords and the kind of encryption. */
public class SaveOptions
{
	private final short fileType;
	private final int options;
	private final String password;
	private final String writePassword;
	private final short encryption;

	/**
	 * Values are kept as given; nothing is checked, and either password may be null.
	 */
	public SaveOptions(short fileType, int options, String password, String writePassword, short encryption)
	{
		this.fileType = fileType;
		this.options = options;
		this.password = password;
		this.writePassword = writePassword;
		this.encryption = encryption;
	}

	public short getFileType()
	{
		return fileType;
	}

	public int getOptions()
	{
		return options;
	}

	/** The password that opening the file asks for, or null. */
	public String getPassword()
	{
		return password;
	}

	public String getWritePassword()
	{
		return writePassword;
	}

	public short getEncryption()
	{
		return encryption;
	}
}
