package packaging;

/**
 * One entry of a relationships part: the target of the relation and its relationship type.
 */
public class Relationship
{
	private final String target;
	private final String type;

	/**
	 * Both values are kept as given; null is not refused.
	 */
	public Relationship(String target, String type)
	{
		this.target = target;
		this.type = type;
	}

	public String getTarget()
	{
		return target;
	}

	public String getType()
	{
		return type;
	}
}
