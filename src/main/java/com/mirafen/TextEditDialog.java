package com.mirafen;

public class TextEditDialog
{
}
