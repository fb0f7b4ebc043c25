package core;

/** What a copy of book parts shares while it runs. */
public class CloneContext
{
}
