package core;

public class BorrowingClient
{
}
