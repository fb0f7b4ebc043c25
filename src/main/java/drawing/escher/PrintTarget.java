package drawing.escher;

import app.gfx.DeviceContext;

/**
 * The device context of a printer page that sheets and charts are printed on.
 */
public abstract class PrintTarget extends DeviceContext
{
}
