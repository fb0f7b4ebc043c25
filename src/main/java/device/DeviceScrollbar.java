package device;

public class DeviceScrollbar
{
}
