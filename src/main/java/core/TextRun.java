package core;

public class TextRun
{
}
