package widget;

public class Scrollbar
{
}
