package com.mirafen;

public interface StartEditListener
{
}
