package com.mirafen;

public class StartEditEvent
{
}
