package core;

/** The client that a copyable part belongs to while it is copied. */
public interface BorrowingClient
{
}
