/*
 * A marker interface with no methods; implementing it requires nothing.
 */
package chart.api;

public interface ChartSurface
{
}
