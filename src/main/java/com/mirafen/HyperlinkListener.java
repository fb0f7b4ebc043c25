package com.mirafen;

public interface HyperlinkListener
{
}
