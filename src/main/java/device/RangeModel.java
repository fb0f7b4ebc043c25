/*
 * Declares a public class in the device package with no fields or methods of its own.
 */
package device;

/**
 * Has only the implicit no-argument constructor and adds nothing to Object.
 */
public class RangeModel
{
}
