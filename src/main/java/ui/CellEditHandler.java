package ui;

public class CellEditHandler
{
}
