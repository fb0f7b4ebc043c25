package core;

public class AnchorCheck
{
}
