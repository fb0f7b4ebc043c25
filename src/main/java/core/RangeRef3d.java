package core;

public class RangeRef3d
{
}
