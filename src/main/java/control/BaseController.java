package control;

public abstract class BaseController
{
}
