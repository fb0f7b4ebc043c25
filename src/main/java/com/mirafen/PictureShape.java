package com.mirafen;

public class PictureShape
{
}
