/*
 * Encrypts a byte array with a 16-round TEA block function under a 16-byte key, using a chained
 * block mode. The message is framed as a header byte, random padding, two random salt bytes, the
 * data and seven zero bytes, so the total is a multiple of 8. Each full 8-byte block is mixed with
 * the previous ciphertext before encryption and with the previous mixed plaintext afterward.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class TeaCipher {
	private Random random;
    /**
     * plainBlock collects the next 8 bytes; chainBlock holds the previous block after its
     * pre-encryption mixing.
     */
    private byte[] plainBlock;
    private byte[] chainBlock;
    /**
     * Result buffer; outPos is the next free block start, and prevOutPos is the start of the last
     * written ciphertext block.
     */
    private byte[] output;
    private int outPos;
    private int prevOutPos;
    private int byteIndex;
    private int counter;
	private byte[] key;
    private boolean firstBlock;
	

    public TeaCipher() {
		this.firstBlock = true;
		this.random = new Random();
	}
	
    /**
     * Reads 4 bytes at offset as a big-endian unsigned 32-bit value.
     */
    private static long readUnsignedInt(final byte[] data, int offset, int length) {
		long result = 0L;
		int pos=offset;
        offset += 4;
        for (; pos < offset; ++pos) {
			result = (result << 8 | (long)(data[pos] & 0xFF));
		}
        result &= 0xFFFFFFFFL;
        result |= result >>> 32;
		return result;
	}
    /**
     * Fills plainBlock byte by byte and calls encryptCurrentBlock whenever it reaches 8, which
     * resets byteIndex to 0. The output length is length+pad+10. For example, 5 data bytes give a
     * pad of 1 and 16 output bytes: 1 header, 1 pad, 2 salt, 5 data and 7 zeros.
     */
    public final byte[] encrypt(byte[] data, byte[] key) {
        int length = data.length;
        plainBlock = new byte[8];
        chainBlock = new byte[8];
        byteIndex = 1;
        counter = 0;
        prevOutPos = 0;
        outPos = 0;
        this.key = key;
        this.firstBlock = true;
        // padding so that the total length is a multiple of 8
	    byteIndex = (length+10)%8;
        if (byteIndex != 0) {
            byteIndex = 8 - byteIndex;
	    }
        output = new byte[length + byteIndex + 10];
        // The low 3 bits of the first byte store the pad count, and the upper 5 bits are random.
        plainBlock[0] = (byte)(random.nextInt() & 0xF8 | byteIndex);
	    for (int i=1 ;i<=byteIndex;i++) {
            plainBlock[i] = (byte)random.nextInt();
	    }
	    // Moves past the header and the pad bytes, so the next write lands at index pad+1.
	    byteIndex++;
        for (int i = 0; i < 8; i++) {
            chainBlock[i] = 0;
		}
		
        // counter advances only when a byte is written, so exactly two salt bytes are added even
        // if a block is flushed in between.
        counter = 1;
        while (counter <= 2) {
            if (byteIndex < 8) {
                plainBlock[byteIndex++] = (byte)random.nextInt();
                counter++;
            }
            if (byteIndex == 8) {
                this.encryptCurrentBlock();
            }
        }
		
        int offset = 0;
        while (length > 0) {
            if (byteIndex < 8) {
				plainBlock[byteIndex++] = data[offset++];
                length--;
            }
            if (byteIndex == 8) {
                this.encryptCurrentBlock();
            }
		}
		
        // Seven trailing zero bytes. Because (length+pad+10) is a multiple of 8, the last one
        // fills the final block and triggers its encryption.
        counter = 1;
        while (counter <= 7) {
            if (byteIndex < 8) {
                plainBlock[byteIndex++] = 0;
                counter++;
            }
            if (byteIndex == 8) {
                this.encryptCurrentBlock();
		    }
	    }
        return output;
    }
	/**
	 * Encrypts one 8-byte block as two big-endian 32-bit words. Every addition is masked to 32
	 * bits, which keeps the long arithmetic equal to unsigned 32-bit arithmetic.
	 */
	private byte[] teaEncrypt(byte[] v) {
		
		int rounds = 16;
        long v0 = TeaCipher.readUnsignedInt(v, 0, 4);
        long v1 = TeaCipher.readUnsignedInt(v, 4, 4);
        long k0 = TeaCipher.readUnsignedInt(key, 0, 4);
        long k1 = TeaCipher.readUnsignedInt(key, 4, 4);
        long k2 = TeaCipher.readUnsignedInt(key, 8, 4);
        long k3 = TeaCipher.readUnsignedInt(key, 12, 4);
        long sum = 0L;
        while (rounds-- > 0) {
			sum = (sum + 0x9E3779B9) & 0xFFFFFFFFL;
			// In Java + binds tighter than ^, so each update is ((v1<<4)+k0) ^ (v1+sum) ^
			// ((v1>>>5)+k1) added to v0.
			v0 = (v0 + ((v1 << 4) + k0 ^ v1 + sum ^ (v1 >>> 5) + k1) & 0xFFFFFFFFL);
			v1 = (v1 + ((v0 << 4) + k2 ^ v0 + sum ^ (v0 >>> 5) + k3) & 0xFFFFFFFFL);
		}
		// writeInt emits the low 32 bits of each word big-endian, giving exactly 8 bytes.
		try {
            final ByteArrayOutputStream os = new ByteArrayOutputStream(8);
			final DataOutputStream dos = new DataOutputStream(os);
			dos.writeInt((int)v0);
			dos.writeInt((int)v1);
			dos.close();
			return os.toByteArray();
		}  catch (IOException e) {
			return null;
		}
	}
    /**
     * The first block is XORed with chainBlock, which encrypt zeroed; later blocks are XORed with
     * the previous ciphertext block. The encrypted result is then XORed with the previous mixed
     * plaintext, and that plaintext is kept for the next block.
     */
    private void encryptCurrentBlock() {
        for (byteIndex = 0; byteIndex < 8; ++byteIndex) {
            if (this.firstBlock) {
                plainBlock[byteIndex] ^= chainBlock[byteIndex];
            } else {
                plainBlock[byteIndex] ^= output[this.prevOutPos + byteIndex];
            }
        }
		
        System.arraycopy(this.teaEncrypt(plainBlock), 0, output, outPos, 8);
        for (byteIndex = 0; byteIndex < 8; ++byteIndex) {
            output[outPos + byteIndex] ^= chainBlock[byteIndex];
		}
		
        // chainBlock keeps the mixed plaintext, not the original bytes, and the next block's
        // output XOR depends on this.
        System.arraycopy(plainBlock, 0, chainBlock, 0, 8);
        prevOutPos = outPos;
        outPos += 8;
		byteIndex = 0;
        this.firstBlock = false;
	}
	
}
