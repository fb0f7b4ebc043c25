/*
 * An empty interface that declares no methods or constants.
 */
package app.gfx;

public interface GfxObject
{
}
