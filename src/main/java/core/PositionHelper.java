package core;

public class PositionHelper
{
}
