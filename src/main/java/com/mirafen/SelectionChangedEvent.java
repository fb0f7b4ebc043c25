package com.mirafen;

public class SelectionChangedEvent
{
}
