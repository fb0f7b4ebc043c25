package dialog;

public class CustomAutoFilterDialog
{
}
