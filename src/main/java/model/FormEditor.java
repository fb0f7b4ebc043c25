package model;

public class FormEditor
{
}
