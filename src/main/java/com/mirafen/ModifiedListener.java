package com.mirafen;

public interface ModifiedListener
{
}
