package BI;

import com.mirafen.CellException;

public class ErrorBase extends CellException
{
}
