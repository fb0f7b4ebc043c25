package ui;

public class ClientViewHandle
{
}
