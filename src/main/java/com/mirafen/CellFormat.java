package com.mirafen;

public class CellFormat
{
}
