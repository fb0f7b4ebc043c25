package com.mirafen;

public interface ValidationFailedListener
{
}
