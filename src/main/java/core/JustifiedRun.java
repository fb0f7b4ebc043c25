package core;

public class JustifiedRun extends TextRun
{
}
