package model;

public class ControlHandler
{
}
