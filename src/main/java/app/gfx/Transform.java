/*
 * Both the constructor and the getter copy the AffineTransform, so no caller shares the held one;
 * translate changes it in place.
 */
package app.gfx;

import java.awt.geom.AffineTransform;

/** The mapping from drawing coordinates to the device. */
public class Transform
{
	private final AffineTransform m_transform;

	public Transform(AffineTransform transform)
	{
		m_transform = new AffineTransform(transform);
	}

	public AffineTransform getAffineTransform()
	{
		return new AffineTransform(m_transform);
	}

	public void translate(int dx, int dy)
	{
		m_transform.translate(dx, dy);
	}
}
