package mvc;

/** The model of a control, as its views see it. */
public interface ModelInterface
{
	/** The locale settings of the model, which also hold the lock that its views take. */
	core.LocaleSettings getGroup();
}
