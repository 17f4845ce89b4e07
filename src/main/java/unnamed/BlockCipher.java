/*
 * Implements IDEA block decryption of hex ciphertext under a 16-byte key. setKey must run before
 * decrypt, since it stores the key that decrypt passes to crypt. decrypt turns the hex into bytes,
 * then crypt pads the input to whole 8-byte blocks. For each block, crypt builds the 52 decryption
 * subkeys from expandKey, invMod and negation, runs eight rounds plus an output step with mulMod,
 * and writes the plaintext back.
 */
package unnamed;

public final class BlockCipher {
	private byte[] key ;
	
	/**
	 * Pads the text with '0' characters to 16, or cuts it to its first 16; for example "abc"
	 * becomes "abc0000000000000". The bytes use the platform default charset, so non-ASCII text
	 * can give more than 16 bytes.
	 */
	public final byte[] setKey(String text) {
		byte[] bytes;
		int length;
		String padded;
		if((length = (padded = text).length()) < 16) {
			for(int i = 0; i < 16 - length; ++i) {
				padded = padded.concat("0");
			}
		} else {
			padded = padded.substring(0, 16);
		}

		this.key = bytes = padded.getBytes();
		return bytes;
	}

	/** 
	 * IDEA解密实现.<br>
	 * 需已设过Key.
	 * @param cipherText 十六进制密文
	 * @return 明文(去掉末尾6个字符),解密失败则为空字符串
	 */
	public final String decrypt(String cipherText) {
		java.lang.String result = "";

		try {
			// A bad hex digit, an odd length or a result shorter than 6 characters throws here and
			// leaves the empty result.
			String plain = new String(this.crypt(this.key, hexToBytes(cipherText.getBytes()), false));
			int length = plain.length() - 6;
			result = plain.substring(0, length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static int readShort(byte[] data, int offset) {
		// Reads a big-endian unsigned 16-bit value from two bytes, giving 0 to 65535.
		return (data[offset] << 8 & '\uff00') + (data[offset + 1] & 255);
	}

	private static void writeShort(int value, byte[] data, int offset) {
		data[offset] = (byte)(value >>> 8);
		data[offset + 1] = (byte)value;
	}

	/**
	 * Multiplies modulo 65537, where 0 stands for 65536. For a=b=256, the product is 65536, so
	 * low=0 and high=1; since low<high, the result is 0-1+1=0, which means 65536.
	 */
	private static int mulMod(int a, int b) {
		int low;
		if(a == 0) {
			a = 65537 - b;
		} else if(b == 0) {
			a = 65537 - a;
		} else {
			int high;
			low = (high = a * b) & '\uffff';
			high >>>= 16;
			a = low - high + ((low < high)?1:0);
		}

		return a & '\uffff';
	}

	/**
	 * Keys shorter than 16 bytes are right-aligned over leading zeros.
	 */
	private int[] expandKey(byte[] keyBytes) {
		int[] subKeys = new int[52];
		byte[] bytes = keyBytes;
		if(keyBytes.length < 16) {
			bytes = new byte[16];
			System.arraycopy(keyBytes, 0, bytes, bytes.length - keyBytes.length, keyBytes.length);
		}

		int i;
		for(i = 0; i < 8; ++i) {
			subKeys[i] = readShort(bytes, i << 1);
		}

		i = 8;

		while(true) {
			while(i < 52) {
				if((i & 7) < 6) {
					// Each later subkey takes 16 bits of the key rotated left by 25 bits, joined
					// from two earlier subkeys; for i=8 it is (k1&127)<<9 | k2>>7.
					subKeys[i] = (subKeys[i - 7] & 127) << 9 | subKeys[i - 6] >> 7;
				} else if((i & 7) == 6) {
					subKeys[i] = (subKeys[i - 7] & 127) << 9 | subKeys[i - 14] >> 7;
				} else {
					subKeys[i] = (subKeys[i - 15] & 127) << 9 | subKeys[i - 14] >> 7;
				}

				subKeys[i] &= '\uffff';
				++i;
			}

			return subKeys;
		}
	}

	/**
	 * 模65537乘法逆元(扩展欧几里得).
	 */
	private static int invMod(int value) {
		// 0 (standing for 65536) and 1 are their own inverses.
		if(value < 2) {
			return value;
		}

		int t0 = 1;
		// For value 2, t1=32768 and rem=1, so the loop is skipped and 1-32768 masked gives 32769;
		// 2*32769 = 65538 ≡ 1.
		int t1 = 65537 / value;
		int rem = 65537 % value;

		while(rem != 1) {
			int quotient = value / rem;
			value %= rem;
			t0 = t0 + t1 * quotient & '\uffff';
			if(value == 1) {
				return t0;
			}

			int nextQuotient = rem / value;
			rem %= value;
			t1 = t1 + t0 * nextQuotient & '\uffff';
		}

		return 1 - t1 & '\uffff';
	}

	private static byte[] padToBlock(byte[] data, int blockSize) {
		int length = data.length;
		// Always adds 1 to blockSize bytes, each equal to the pad count; length 10 with block 8
		// gets six bytes of 6, and length 16 gets eight bytes of 8.
		int padLength = blockSize - length % blockSize;
		int total;
		byte[] padded = new byte[total = length + padLength];
		System.arraycopy(data, 0, padded, 0, length);

		for(int i = length; i < total; ++i) {
			padded[i] = (byte)(total - length);
		}

		return padded;
	}

	/**
	  * IDEA 分组解密实现,子密钥总是按解密顺序展开.
	  * @param keyData 会话密钥
	  * @param input 需解密的数组
	  * @param mode 未使用
	  * @return 解密结果
	  */
	private byte[] crypt(byte[] keyData, byte[] input, boolean mode) {
		byte[] paddedKey = padToBlock(keyData, 16);
		byte[] paddedInput;
		int length;
		int blockCount = (length = (paddedInput = padToBlock(input, 8)).length) / 8;
		byte[] output = new byte[length];

		for(int block = 0; block < blockCount; ++block) {
			byte[] keyBlock = new byte[16];
			byte[] inBlock = new byte[8];
			System.arraycopy(paddedKey, 0, keyBlock, 0, 16);
			System.arraycopy(paddedInput, block << 3, inBlock, 0, 8);
			// keyMode is always 0, so the decryption branch runs and mode has no effect.
			int keyMode = 0;
			byte[] outBlock = new byte[8];
			int[] subKeys;
			if(keyMode == 0) {
				// 解密子密钥: 逆序排列, 乘法项取模逆, 加法项取负
				int[] encKeys = this.expandKey(keyBlock);
				int dst = 52;
				int src = 0;
				int[] decKeys = new int[52];

				int t1 = invMod(encKeys[src++]);
				int t2 = 0 - encKeys[src++] & '\uffff';
				int t3 = 0 - encKeys[src++] & '\uffff';
				int t4 = invMod(encKeys[src++]);
				decKeys[--dst] = t4;
				decKeys[--dst] = t3;
				decKeys[--dst] = t2;
				decKeys[--dst] = t1;

				// Middle rounds take the two additive subkeys in swapped order, to match the x2/x3
				// swap in each round.
				for(int round = 1; round < 8; ++round) {
					t1 = encKeys[src++];
					t2 = encKeys[src++];
					decKeys[--dst] = t2;
					decKeys[--dst] = t1;
					t1 = invMod(encKeys[src++]);
					t2 = 0 - encKeys[src++] & '\uffff';
					t3 = 0 - encKeys[src++] & '\uffff';
					t4 = invMod(encKeys[src++]);
					decKeys[--dst] = t4;
					decKeys[--dst] = t2;
					decKeys[--dst] = t3;
					decKeys[--dst] = t1;
				}

				t1 = encKeys[src++];
				t2 = encKeys[src++];
				decKeys[--dst] = t2;
				decKeys[--dst] = t1;
				t1 = invMod(encKeys[src++]);
				t2 = 0 - encKeys[src++] & '\uffff';
				t3 = 0 - encKeys[src++] & '\uffff';
				t4 = invMod(encKeys[src]);
				decKeys[--dst] = t4;
				decKeys[--dst] = t3;
				decKeys[--dst] = t2;
				decKeys[--dst] = t1;
				subKeys = decKeys;
			} else {
				subKeys = this.expandKey(keyBlock);
			}

			int k = 0;
			int x1 = readShort(inBlock, 0);
			int x2 = readShort(inBlock, 2);
			int x3 = readShort(inBlock, 4);
			int x4 = readShort(inBlock, 6);
			for(int round = 0; round < 8; ++round) {
				int y1 = mulMod(x1, subKeys[k++]);
				int y2 = x2 + subKeys[k++] & '\uffff';
				int y3 = x3 + subKeys[k++] & '\uffff';
				int y4 = mulMod(x4, subKeys[k++]);
				int mix0 = mulMod(y3 ^ y1, subKeys[k++]);
				int mix1 = mulMod((y2 ^ y4) + mix0 & '\uffff', subKeys[k++]);
				int mix2 = mix0 + mix1 & '\uffff';
				x1 = y1 ^ mix1;
				x4 = y4 ^ mix2;
				// The two middle words swap places every round, and the output step below puts
				// them back.
				x2 = mix1 ^ y3;
				x3 = mix2 ^ y2;
			}

			writeShort(mulMod(x1, subKeys[k++]), outBlock, 0);
			// writeShort keeps only the low 16 bits, so the sum needs no mask.
			writeShort(x3 + subKeys[k++], outBlock, 2);
			writeShort(x2 + subKeys[k++], outBlock, 4);
			writeShort(mulMod(x4, subKeys[k]), outBlock, 6);
			System.arraycopy(outBlock, 0, output, block << 3, 8);
		}

		return output;
	}

	/**
	 * 十六进制字符串转字节流
	 * @param hex 源字节流 @return 生成的字节流
	 */
	private static byte[] hexToBytes(byte[] hex) {
		byte[] result;
		if(hex.length % 2 != 0) {
			throw new IllegalArgumentException("Length Not Double Num");
		} else {
			byte[] bytes = new byte[hex.length / 2];

			for(int i = 0; i < hex.length; i += 2) {
				// Reads each pair of ASCII characters as one hex byte; parseInt throws on any
				// non-hex digit.
				String pair = new String(hex, i, 2);
				bytes[i / 2] = (byte)Integer.parseInt(pair, 16);
			}

			result = bytes;
			return result;
		}
	}
}
