package common;

public class FontOwner
{
}
