package Q;

/** A stream cipher over byte ranges: bytes i up to n - 1, from the current key position. */
public interface Encryptor
{
	void encrypt(byte[] bytes, int i, int n);

	void decrypt(byte[] bytes, int i, int n);

	/**
	 * Sets the key position that the next encrypt or decrypt starts from.
	 */
	void seek(int position);

	void reset();
}
