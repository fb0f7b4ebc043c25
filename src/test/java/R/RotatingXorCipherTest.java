/*
 * Encrypting bytes 1 and 2 rotates each 0x01 right by three bits to 0x20, then XORs with key bytes
 * 0 and 0x0F, giving 0x20 and 0x2F; decrypt after reset restores them.
 */
package R;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class RotatingXorCipherTest
{
	@Test
	void rotatesThreeBitsRightThenXorsWithTheKeyUpToTheEndIndex()
	{
		RotatingXorCipher cipher = new RotatingXorCipher(new byte[] { 0, 0x0F }, 2);
		byte[] bytes = { 0x01, 0x01, 0x01, 0x01 };

		cipher.encrypt(bytes, 1, 3);

		assertArrayEquals(new byte[] { 0x01, 0x20, 0x2F, 0x01 }, bytes);

		cipher.reset();
		cipher.decrypt(bytes, 1, 3);

		assertArrayEquals(new byte[] { 0x01, 0x01, 0x01, 0x01 }, bytes);
	}
}
