package com.mirafen;

public interface EndEditListener
{
}
