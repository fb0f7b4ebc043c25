package core;

public class CellValue
{
}
