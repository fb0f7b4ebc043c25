package mvc;

public class ModelInterface
{
}
