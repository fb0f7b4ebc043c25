package device;

public class DeviceTextArea
{
}
