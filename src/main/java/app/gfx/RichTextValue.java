package app.gfx;

public class RichTextValue
{
}
