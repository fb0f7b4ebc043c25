package core;

/** What a reader shares with the parts it builds while a file is loaded. */
public interface LoadContext
{
}
