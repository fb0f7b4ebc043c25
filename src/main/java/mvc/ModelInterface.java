package mvc;

/** The model of a control, as its views see it. */
public interface ModelInterface
{
}
