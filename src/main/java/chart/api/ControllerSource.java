/*
 * An empty class; ChartController keeps the instance passed to setControllerSource.
 */
package chart.api;

public class ControllerSource
{
}
