package io;

/** The stream that the text of a range is written to, named after the "Workbook" stream of a file. */
public abstract class Workbook extends java.io.OutputStream
{
}
