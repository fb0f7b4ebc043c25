package ui;

public class TextEdit
{
}
