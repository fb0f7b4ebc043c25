package core;

public class ShapeFormatImpl
{
}
