package com.mirafen;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An error raised by the spreadsheet engine. It carries a short error code and, where it was
 * made from an EType, the message id that names its text in the messages resource.
 */
public class CellException extends Exception
{
	/** One kind of error: the class that owns the message, its message id and its error code. */
	public static class EType
	{
		private final Class<?> owner;
		private final int messageId;
		private final short error;

		public EType(Class<?> owner, int messageId)
		{
			// Error code 0 when none is given.
			this(owner, messageId, (short) 0);
		}

		public EType(Class<?> owner, int messageId, short error)
		{
			this.owner = owner;
			this.messageId = messageId;
			this.error = error;
		}

		public short getError()
		{
			return error;
		}

		public String getMessage()
		{
			// The key is the owner's simple name, a dot and the id. For example, a class Foo with
			// id 12 gives Foo.12.
			return message(owner.getSimpleName() + "." + messageId);
		}
	}

	private short error;
	private EType type;
	private String description;

	public CellException() { }

	public CellException(short error)
	{
		this.error = error;
	}

	public CellException(EType type)
	{
		super(type.getMessage());
		this.type = type;
		this.error = type.getError();
	}

	public CellException(Exception cause)
	{
		super(cause.getLocalizedMessage(), cause);
	}

	public CellException(String message, String description)
	{
		super(message);
		this.description = description;
	}

	public short getError()
	{
		return error;
	}

	public EType getType()
	{
		return type;
	}

	public String getDescription()
	{
		return description;
	}

	@Override
	public String getMessage()
	{
		String message = super.getMessage();
		// A message from a constructor or from an EType is returned as it is. Only a bare error
		// code falls back to a lookup, so error 7 looks up error.7.
		return message != null || type != null ? message : message("error." + error);
	}

	static String message(String key)
	{
		try {
			return ResourceBundle.getBundle("com.mirafen.messages").getString(key);
		} catch (MissingResourceException e) {
			// If the bundle or the key is not found, the key itself comes back, so a bare error
			// code never gives null.
			return key;
		}
	}
}
