package model;

public class BooleanUtil
{
}
