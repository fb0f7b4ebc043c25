package core;

public class ReferenceBuffer
{
}
