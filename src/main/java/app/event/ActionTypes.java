/*
 * Declares two empty nested classes, EAction and EContext, with no members.
 */
package app.event;

public class ActionTypes
{
	public static class EAction
	{
	}
	public static class EContext
	{
	}
}
