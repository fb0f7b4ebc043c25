package packaging;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The relations of one part, by relation id, in the order they were added.
 */
public class RelationTable
{
	private final Map<String, Relationship> relations = new LinkedHashMap<String, Relationship>();

	public void Add(String id, Relationship relation)
	{
		// A repeated id replaces the earlier relation but keeps its first place in the order.
		relations.put(id, relation);
	}

	public Relationship getRelation(String id)
	{
		return relations.get(id);
	}

	/**
	 * Null when no relation has this id.
	 */
	public String getTarget(String id)
	{
		Relationship relation = relations.get(id);
		return relation == null ? null : relation.getTarget();
	}

	/**
	 * The target of the first relation of the given relationship type, or null.
	 */
	public String FindRelationByContentType(String type)
	{
		for (Relationship relation : relations.values())
		{
			// Types are compared exactly, case included; a null type throws NullPointerException.
			if (type.equals(relation.getType()))
			{
				return relation.getTarget();
			}
		}
		return null;
	}

	/**
	 * The targets of all relations of the given relationship type, in table order.
	 */
	public ArrayList FindRelationByContentTypes(String type)
	{
		// Empty, never null, when no relation matches.
		ArrayList targets = new ArrayList();
		for (Relationship relation : relations.values())
		{
			if (type.equals(relation.getType()))
			{
				targets.add(relation.getTarget());
			}
		}
		return targets;
	}
}
