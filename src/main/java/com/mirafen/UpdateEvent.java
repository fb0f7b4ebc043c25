package com.mirafen;

public class UpdateEvent
{
}
