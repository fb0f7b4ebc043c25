package M;

public class PrintSetup
{
}
