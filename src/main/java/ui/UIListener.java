package ui;

public interface UIListener
{
}
