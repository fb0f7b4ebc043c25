package ui;

public class MFTextArea
{
}
