package records;

/**
 * A style-table entry that a cell format (XF record) refers to.
 */
public abstract class XF extends StyleItem
{
}
