package device;

public class DeviceAdapter
{
}
