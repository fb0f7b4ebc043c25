package xmlreader;

import java.util.HashMap;
import java.util.Map;

/**
 * The namespaces a reader knows: names in the default namespace are read by their local name,
 * names in an added namespace as prefix_local (r_id, mc_AlternateContent).
 */
public class XmlNamespaces
{
	private final String defaultNamespace;
	private final Map<String, String> prefixes = new HashMap<String, String>();

	public XmlNamespaces(String defaultNamespace)
	{
		this.defaultNamespace = defaultNamespace;
	}

	public void add(String prefix, String namespace)
	{
		// Keyed by namespace, so adding a namespace again replaces its prefix; two namespaces may
		// share one prefix.
		prefixes.put(namespace, prefix);
	}

	/**
	 * The name a reader looks up for namespace and local name, or null for a namespace it does
	 * not know. A name without namespace is read by its local name.
	 */
	String getName(String namespace, String localName)
	{
		// No namespace and the default namespace both give the bare local name.
		if (namespace == null || namespace.length() == 0 || namespace.equals(defaultNamespace))
		{
			return localName;
		}
		String prefix = prefixes.get(namespace);
		return prefix == null ? null : prefix + "_" + localName;
	}
}
