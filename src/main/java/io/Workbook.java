package io;

public class Workbook
{
}
