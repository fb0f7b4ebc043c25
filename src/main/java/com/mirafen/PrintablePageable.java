package com.mirafen;

public class PrintablePageable
{
}
