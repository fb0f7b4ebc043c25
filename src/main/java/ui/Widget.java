package ui;

public class Widget
{
}
