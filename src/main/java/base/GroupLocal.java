package base;

import core.LocaleSettings;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A value kept once for each group of books that share their settings, made the first time that
 * group asks for it.
 */
public abstract class GroupLocal
{
	/**
	 * Weak keys: a group's value goes once nothing else holds the group.
	 */
	private final Map<LocaleSettings, Object> values = new WeakHashMap<>();

	protected abstract Object initialValue(LocaleSettings group);

	public synchronized Object get(LocaleSettings group)
	{
		Object value = values.get(group);
		// A null initial value is not remembered, so initialValue runs again.
		if (value == null)
		{
			value = initialValue(group);
			values.put(group, value);
		}
		return value;
	}
}
