package device;

public interface DevicePanel
{
}
