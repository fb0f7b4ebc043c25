/*
 * An empty public class of the chart API package, declaring no members.
 */
package chart.api;

public class ViewSource
{
}
