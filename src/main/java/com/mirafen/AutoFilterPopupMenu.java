package com.mirafen;

public class AutoFilterPopupMenu
{
}
