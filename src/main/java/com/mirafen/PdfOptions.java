package com.mirafen;

public class PdfOptions
{
}
