package com.mirafen;

public interface UpdateListener
{
}
