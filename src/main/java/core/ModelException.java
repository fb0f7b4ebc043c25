package core;

import com.mirafen.CellException;

public class ModelException extends CellException
{
}
