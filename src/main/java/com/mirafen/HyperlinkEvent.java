package com.mirafen;

public class HyperlinkEvent
{
}
