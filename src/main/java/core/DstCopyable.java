package core;

public interface DstCopyable
{
}
