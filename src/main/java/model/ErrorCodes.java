package model;

public class ErrorCodes
{
}
