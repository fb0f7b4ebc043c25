package base;

public class TextScanner
{
}
