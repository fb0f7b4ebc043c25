package com.mirafen;

public class ValidationFailedEvent
{
}
