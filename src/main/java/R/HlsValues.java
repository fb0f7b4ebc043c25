package R;

/**
 * Hue, luminance and saturation of a colour, each on a 0..255 scale.
 */
public class HlsValues
{
	/**
	 * Doubles, so values between the steps of the 0..255 scale are kept.
	 */
	public double dHue;
	public double dLuminance;
	public double dSaturation;
}
