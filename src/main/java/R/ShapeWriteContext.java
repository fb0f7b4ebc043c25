/*
 * Holds no state; ShapeSerializer.Serialize receives one with each shape it writes as VML.
 */
package R;

public class ShapeWriteContext
{
}
