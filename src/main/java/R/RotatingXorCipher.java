/*
 * Byte-wise cipher that rotates each byte and XORs it with a repeating key. One position counter
 * is shared by encrypt and decrypt, so callers use seek, cycle or reset to line it up with a
 * stream offset.
 */
package R;

import core.ArrayUtil;
import core.CellState;
import core.CloneContext;
import core.CellCopyable;

public class RotatingXorCipher
	extends ArrayUtil
	implements Q.Encryptor, Cloneable
{
	private byte [] key;
	private int keyLength;
	private int position;

	private RotatingXorCipher () {}

	@Override
	public void copy(CellState state, CloneContext context) {

		RotatingXorCipher copyFrom = (RotatingXorCipher) state;

		key = new byte[copyFrom.key.length];

		System.arraycopy(copyFrom.key, 0, key, 0, key.length);

		keyLength = copyFrom.keyLength;
		position  = copyFrom.position;
	}
	
	public RotatingXorCipher (byte [] key, int keyLength)
	{
		init (key, keyLength);
	}
	
	public void init (byte [] key, int keyLength)
	{
		this.key = key;
		this.keyLength = keyLength;
		position = 0;
	}
	
	public void cycle (int n)
	{
		position += n;
	}
		
	/**
	 * Processes indices from i up to, but not including, n. Each byte is rotated left by 5 bits
	 * and then XORed with key[position % keyLength]; for example, 0x81 rotates to 0x30, and
	 * decrypt reverses both steps. A keyLength of zero makes % throw ArithmeticException.
	 */
	public void encrypt (byte [] bytes, int i, int n)
	{
		for (int end = n; i < end; ++i)
		{
			int b = 0xFF & bytes [i];
			bytes [i] = (byte) (((b << 5) | (b >>> 3)) ^ key [position ++ % keyLength]);
		}
	}
	
	public void decrypt (byte [] bytes, int i, int n)
	{
		for (int end = n; i < end; ++i)
		{
			int b = 0xFF &(bytes [i] ^ key [position ++ % keyLength]);
			bytes [i] = (byte) ((b << 3) | (b >>> 5));
		}
	}

	public void seek (int position)
	{
		this.position = position;
	}

	public void reset ()
	{
		seek (0);
	}

	@Override
	public CellCopyable newInstance(CloneContext context) {
		
		return new RotatingXorCipher();
	}
}
