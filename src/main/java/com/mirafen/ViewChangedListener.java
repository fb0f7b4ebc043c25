package com.mirafen;

public interface ViewChangedListener
{
}
