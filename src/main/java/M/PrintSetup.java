package M;

/**
 * The print setup of a printable sheet: a worksheet's page layout or a chart's print setup.
 */
public interface PrintSetup
{
}
