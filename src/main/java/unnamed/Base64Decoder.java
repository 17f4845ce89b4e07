/*
 * Decodes a Base64-style string into bytes by looking each input byte up in a 128-entry table that
 * gives its 6-bit value, or -1 for bytes to skip. The single decode method reads groups of four
 * usable values and packs them into up to three output bytes, stopping early at the padding byte
 * or when the input runs out. All state lives in the shared static table filled once by the static
 * initializer, so decode keeps nothing between calls.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class Base64Decoder {
    /**
     * Indexed directly by the input byte value, so only values 0 to 127 can be looked up; entries
     * left unassigned by the initializer stay at Java's default of 0.
     */
    private static byte[] decodeTable = new byte[128];

    static {
        // Each assignment fixes one table entry: -1 marks a byte the decoder skips, any other
        // number is the 6-bit value that byte contributes.
        decodeTable[0] = -1;
        decodeTable[1] = -1;
        decodeTable[2] = -1;
        decodeTable[3] = -1;
        decodeTable[4] = -1;
        decodeTable[5] = -1;
        decodeTable[6] = -1;
        decodeTable[7] = -1;
        decodeTable[8] = -1;
        decodeTable[9] = -1;
        decodeTable[10] = -1;
        decodeTable[11] = -1;
        decodeTable[12] = -1;
        decodeTable[13] = -1;
        decodeTable[14] = -1;
        decodeTable[15] = -1;
        decodeTable[16] = -1;
        decodeTable[17] = -1;
        decodeTable[18] = -1;
        decodeTable[19] = -1;
        decodeTable[20] = -1;
        decodeTable[21] = -1;
        decodeTable[22] = -1;
        decodeTable[23] = -1;
        decodeTable[24] = -1;
        decodeTable[25] = -1;
        decodeTable[26] = -1;
        decodeTable[27] = -1;
        decodeTable[28] = -1;
        decodeTable[29] = -1;
        decodeTable[30] = -1;
        decodeTable[31] = -1;
        decodeTable[32] = -1;
        decodeTable[33] = -1;
        decodeTable[34] = -1;
        decodeTable[35] = -1;
        decodeTable[36] = -1;
        decodeTable[37] = -1;
        decodeTable[38] = -1;
        decodeTable[39] = -1;
        decodeTable[40] = -1;
        decodeTable[41] = -1;
        decodeTable[42] = -1;
        decodeTable[43] = 62;
        decodeTable[44] = -1;
        decodeTable[45] = -1;
        decodeTable[46] = -1;
        decodeTable[47] = 63;
        decodeTable[48] = 52;
        decodeTable[49] = 53;
        decodeTable[50] = 54;
        decodeTable[51] = 55;
        decodeTable[52] = 56;
        decodeTable[53] = 57;
        decodeTable[54] = 58;
        decodeTable[55] = 59;
        decodeTable[56] = 60;
        decodeTable[57] = 61;
        decodeTable[58] = -1;
        decodeTable[59] = -1;
        decodeTable[60] = -1;
        decodeTable[61] = -1;
        decodeTable[62] = -1;
        decodeTable[63] = -1;
        decodeTable[64] = -1;
        decodeTable[66] = 1;
        decodeTable[67] = 2;
        decodeTable[68] = 3;
        decodeTable[69] = 4;
        decodeTable[70] = 5;
        decodeTable[71] = 6;
        decodeTable[72] = 7;
        decodeTable[73] = 8;
        decodeTable[74] = 9;
        decodeTable[75] = 10;
        decodeTable[76] = 11;
        decodeTable[77] = 12;
        decodeTable[78] = 13;
        decodeTable[79] = 14;
        decodeTable[80] = 15;
        decodeTable[81] = 16;
        decodeTable[82] = 17;
        decodeTable[83] = 18;
        decodeTable[84] = 19;
        decodeTable[85] = 20;
        decodeTable[86] = 21;
        decodeTable[87] = 22;
        decodeTable[88] = 23;
        decodeTable[89] = 24;
        decodeTable[90] = 25;
        decodeTable[91] = -1;
        decodeTable[92] = -1;
        decodeTable[93] = -1;
        decodeTable[94] = -1;
        decodeTable[95] = -1;
        decodeTable[96] = -1;
        decodeTable[97] = 26;
        decodeTable[98] = 27;
        decodeTable[99] = 28;
        decodeTable[100] = 29;
        decodeTable[101] = 30;
        decodeTable[102] = 31;
        decodeTable[103] = 32;
        decodeTable[104] = 33;
        decodeTable[105] = 34;
        decodeTable[106] = 35;
        decodeTable[107] = 36;
        decodeTable[108] = 37;
        decodeTable[109] = 38;
        decodeTable[110] = 39;
        decodeTable[111] = 40;
        decodeTable[112] = 41;
        decodeTable[113] = 42;
        decodeTable[114] = 43;
        decodeTable[115] = 44;
        decodeTable[116] = 45;
        decodeTable[117] = 46;
        decodeTable[118] = 47;
        decodeTable[119] = 48;
        decodeTable[120] = 49;
        decodeTable[121] = 50;
        decodeTable[122] = 51;
        decodeTable[123] = -1;
        decodeTable[124] = -1;
        decodeTable[125] = -1;
        decodeTable[126] = -1;
        decodeTable[127] = -1;
    }

    public static byte[] decode(String encoded) {
        // Uses the platform default charset.
        byte[] data = encoded.getBytes();
        int dataLen = data.length;
        // Sized to the input length, which is always at least as large as the decoded output since
        // every three output bytes need four input bytes.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(dataLen);

        int i = 0;

        while(i < dataLen) {
            byte b0;
            // Skips bytes whose table entry is -1; if the input ends before a usable value is
            // found, the loop exits with -1 and decoding stops.
            do {
                b0 = decodeTable[data[i++]];
            } while(i < dataLen && b0 == -1);

            if (b0 == -1) {
                break;
            }

            byte b1;
            do {
                b1 = decodeTable[data[i++]];
            } while(i < dataLen && b1 == -1);

            if (b1 == -1) {
                break;
            }

            // First output byte is all six bits of b0 plus the top two bits of b1, e.g. b0=19,
            // b1=22 gives 76 | 1 = 77.
            buffer.write(b0 << 2 | (b1 & 48) >>> 4);

            byte b;
            do {
                b = data[i++];
                // 61 is the '=' padding character
                if (b == 61) {
                    return buffer.toByteArray();
                }

                b = decodeTable[b];
            } while(i < dataLen && b == -1);

            if (b == -1) {
                break;
            }

            // Second output byte is the low four bits of b1 and the top four bits of b, e.g.
            // b1=22, b=5 gives 96 | 1 = 97.
            buffer.write((b1 & 15) << 4 | (b & 60) >>> 2);

            byte b2;
            do {
                b2 = data[i++];
                if (b2 == 61) {
                    return buffer.toByteArray();
                }

                b2 = decodeTable[b2];
            } while(i < dataLen && b2 == -1);

            if (b2 == -1) {
                break;
            }

            // Third output byte is the low two bits of b with all six bits of b2, e.g. b=5, b2=10
            // gives 64 | 10 = 74.
            buffer.write((b & 3) << 6 | b2);
        }

        return buffer.toByteArray();
    }
}
