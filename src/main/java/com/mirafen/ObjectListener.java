package com.mirafen;

public interface ObjectListener
{
}
