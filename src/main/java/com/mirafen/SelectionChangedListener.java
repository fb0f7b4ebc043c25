package com.mirafen;

public interface SelectionChangedListener
{
}
