package com.mirafen;

public class PdfDocument
{
}
