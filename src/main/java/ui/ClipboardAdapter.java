package ui;

public class ClipboardAdapter
{
}
