package model;

public class ValidationImpl
{
}
