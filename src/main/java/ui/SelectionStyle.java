package ui;

public class SelectionStyle
{
}
