package common;

public class TextBuffer
{
}
