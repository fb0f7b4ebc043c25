package core;

public class DrawingParams
{
}
