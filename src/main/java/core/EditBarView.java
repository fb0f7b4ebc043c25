package core;

public class EditBarView
{
}
