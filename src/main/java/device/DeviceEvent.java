package device;

public class DeviceEvent
{
	public static class EContext
	{
	}
}
