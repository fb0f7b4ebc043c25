package common;

public class AddressParser
{
}
