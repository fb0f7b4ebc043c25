package core;

public class AnchorHelper extends PositionHelper
{
}
