package R;

public class Formula
{
}
