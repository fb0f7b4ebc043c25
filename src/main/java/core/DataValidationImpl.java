package core;

public class DataValidationImpl
{
}
