package ui;

public class FontCheckingContext
{
}
