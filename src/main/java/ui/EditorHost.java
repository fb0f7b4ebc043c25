package ui;

public interface EditorHost
{
}
