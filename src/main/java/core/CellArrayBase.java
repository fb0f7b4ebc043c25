package core;

public class CellArrayBase
{
}
