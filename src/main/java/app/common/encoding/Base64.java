/*
 * Encodes and decodes standard Base64 (+ and / with = padding) through two lookup tables filled in
 * the static initializer. decode strips whitespace, requires the remaining length to be a multiple
 * of 4, turns each group of four characters into three bytes and lets only the last group carry
 * padding; any invalid character or malformed padding returns null. encode packs every three bytes
 * into four characters and pads a trailing one- or two-byte remainder.
 */
package app.common.encoding;

public final class Base64 {
    // 转换成字符
    private static char PAD_CHAR = '=';
    /**
     * Indexed by character code; entries stay -1 for characters outside the alphabet, which
     * isValidBase64Char relies on.
     */
    private static byte[] DECODE_TABLE = new byte[128];
    /**
     * Maps each 6-bit value 0 to 63 to its alphabet character.
     */
    private static char[] ENCODE_TABLE = new char[64];


    static {
        /**
         * 初始化 DECODE_TABLE 标准 Base64 编码
         */
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        /**
         * 初始化 ENCODE_TABLE 标准 Base64 编码
         */
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * 解码
     */
    public static byte[] decode(String source) {
        if (source == null) {
            return null;
        }
        char[] base64Data = source.toCharArray();
        // 去掉所有空白字符
        int len = stripWhitespace(base64Data);
        // Counted after whitespace removal, so "TW E=" decodes like "TWE=", while a 5-character
        // input returns null.
        if (len % 4 != 0) {
            // 输入数据不适合正确的base64编码。
            return null;
        }
        int numberQuadruple = (len / 4);
        // Empty or whitespace-only input gives an empty array rather than null.
        if (numberQuadruple == 0) {
            return new byte[0];
        }
        byte decodedData[] = null;
        // 字符4-一组
        int i = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        {
            // 总共有多少组
            decodedData = new byte[(numberQuadruple) * 3];
            // Every group but the last must be four alphabet characters; '=' here fails because
            // DECODE_TABLE holds -1 for it.
            for (; i < numberQuadruple - 1; i++) {
                char c1 = base64Data[dataIndex++];
                char c2 = base64Data[dataIndex++];
                char c3 = base64Data[dataIndex++];
                char c4 = base64Data[dataIndex++];
                if (!isValidBase64Char(c1)
                        || !isValidBase64Char(c2)
                        || !isValidBase64Char(c3)
                        || !isValidBase64Char(c4)) {
                    return null;// 如果出现数据不匹配返回null
                }
                // 把4个字符变成3个byte
                byte b1 = DECODE_TABLE[c1];
                byte b2 = DECODE_TABLE[c2];
                byte b3 = DECODE_TABLE[c3];
                byte b4 = DECODE_TABLE[c4];
                // Each character holds 6 bits: byte one is b1 plus the top 2 bits of b2, byte two
                // the low 4 of b2 plus the top 4 of b3, byte three the low 2 of b3 plus b4; the
                // byte casts drop bits shifted past 8.
                decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
            }
            // 最后一组，可能带有填充字符 =
            {
                char c1 = base64Data[dataIndex++];
                char c2 = base64Data[dataIndex++];
                if (!isValidBase64Char(c1)
                        || !isValidBase64Char(c2)) {
                    return null;// 如果出现数据不匹配返回null
                }
                byte b1 = DECODE_TABLE[c1];
                byte b2 = DECODE_TABLE[c2];
                char c3 = base64Data[dataIndex++];
                char c4 = base64Data[dataIndex++];
                if (isValidBase64Char(c3) && isValidBase64Char(c4)) {
                    byte b3 = DECODE_TABLE[c3];
                    byte b4 = DECODE_TABLE[c4];
                    decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                    decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                    decodedData[encodedIndex++] = (byte) (b4 | b3 << 6);

                } else if (isPadChar(c3) && isPadChar(c4)) {
                    if ((b2 & 0xf) != 0)// 如果一个byte的低四位不为0的话，则出错
                    {
                        return null;
                    }
                    // For "xx==" the result is the i full groups plus one byte, written at i * 3,
                    // which encodedIndex already equals.
                    byte[] tmp = new byte[i * 3 + 1];
                    System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                    tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                    return tmp;
                } else if (isValidBase64Char(c3) && isPadChar(c4)) {
                    byte b3 = DECODE_TABLE[c3];
                    if ((b3 & 3) != 0)// 如果一个byte的低2位不为0的话，则出错
                    {
                        return null;
                    }
                    // For "xxx=" two bytes remain; e.g. "TWE=" gives T=19, W=22, E=4, so
                    // 19<<2|22>>4 = 77 ('M') and (22&0xf)<<4|(4>>2) = 97 ('a'), decoding to "Ma";
                    // E has its low 2 bits clear, so it passes.
                    byte[] tmp = new byte[i * 3 + 2];
                    System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                    tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                    tmp[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                    return tmp;
                } else {
                    // A pad followed by a data character, or any other mix, rejects the input.
                    return null;
                }
                // Reached only when the last group had no padding, so the full-size array is
                // exact.
                return decodedData;
            }
        }
    }

    /**
     * Encodes binary data into Base64.
     *
     * @param binaryData Array containing binaryData digits to be encoded.
     * @return Base64-encoded string.
     */
    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        // Working in bits makes the remainder of 24 either 0, 8 or 16, meaning no pad, two pads or
        // one pad.
        int lengthDataBits = binaryData.length * EIGHTBIT;
        if (lengthDataBits == 0) {
            return "";
        }

        int fewerThan24bits = lengthDataBits % TWENTYFOURBITGROUP;
        int numberTriplets = lengthDataBits / TWENTYFOURBITGROUP;
        char encodedData[] = null;
        // Four characters per started 3-byte group; e.g. 5 bytes give one triplet plus a 16-bit
        // rest, so 8 characters.
        encodedData = new char[numberTriplets * 4 + ((fewerThan24bits != 0) ? 4
                : 0)];
        byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        {
            // 每3个字节编码成4个字符
            for (int i = 0; i < numberTriplets; i++) {
                b1 = binaryData[dataIndex++];
                b2 = binaryData[dataIndex++];
                b3 = binaryData[dataIndex++];
                k = (byte) (b2 & 0x0f);
                l = (byte) (b1 & 0x03);
                // Bytes are signed and >> copies the sign bit, so for a negative byte the XOR
                // clears the copied top bits; e.g. (byte)0xFF >> 2 is -1, and -1 ^ 0xc0 cast to
                // byte is 0x3F = 63, a valid index.
                byte b1DownTwo = (b1 & 0x80) == 0 ? (byte) (b1 >> 2)
                        : (byte) ((b1 >> 2) ^ 0xc0);
                byte b2EightFour = (b2 & 0x80) == 0 ? (byte) (b2 >> 4)
                        : (byte) ((b2 >> 4) ^ 0xf0);
                byte b3DownSix = (b3 & 0x80) == 0 ? (byte) (b3 >> 6)
                        : (byte) ((b3 >> 6) ^ 0xfc);
                encodedData[encodedIndex++] = ENCODE_TABLE[b1DownTwo];
                // l << 4 puts the low 2 bits of b1 above the top 4 bits of b2; k << 2 puts the low
                // 4 bits of b2 above the top 2 bits of b3.
                encodedData[encodedIndex++] = ENCODE_TABLE[b2EightFour | (l << 4)];
                encodedData[encodedIndex++] = ENCODE_TABLE[(k << 2) | (b3DownSix)];
                encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
            }
            // 补两个填充字符的情况
            if (fewerThan24bits == EIGHTBIT) {
                // One leftover byte: its 8 bits fill one character and the top 2 bits of the next,
                // and two '=' complete the group.
                b1 = binaryData[dataIndex];
                k = (byte) (b1 & 0x03);

                byte b1DownTwo = (b1 & (byte) 0x80) == 0 ? (byte) (b1 >> 2)
                        : (byte) ((b1 >> 2) ^ 0xc0);
                encodedData[encodedIndex++] = ENCODE_TABLE[b1DownTwo];
                encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
                encodedData[encodedIndex++] = PAD_CHAR;
                encodedData[encodedIndex++] = PAD_CHAR;
            } else if (fewerThan24bits == SIXTEENBIT) {
                // Two leftover bytes: 16 bits fill two characters and 4 bits of a third, then one
                // '='; e.g. "Ma" (77, 97) gives indexes 19, 22 and 4, so "TWE=".
                b1 = binaryData[dataIndex];
                b2 = binaryData[dataIndex + 1];
                k = (byte) (b2 & 0x0f);
                l = (byte) (b1 & 0x03);
                byte b1DownTwo = (b1 & 0x80) == 0 ? (byte) (b1 >> 2)
                        : (byte) ((b1 >> 2) ^ 0xc0);
                byte b2DownFour = (b2 & 0x80) == 0 ? (byte) (b2 >> 4)
                        : (byte) ((b2 >> 4) ^ 0xf0);
                encodedData[encodedIndex++] = ENCODE_TABLE[b1DownTwo];
                encodedData[encodedIndex++] = ENCODE_TABLE[b2DownFour | (l << 4)];
                encodedData[encodedIndex++] = ENCODE_TABLE[k << 2];
                encodedData[encodedIndex++] = PAD_CHAR;
            }
        }

        return new String(encodedData);

    }

    /* 一个byte用8个bit表示 */
    private static final int EIGHTBIT = 8;

    /* 两个字节用16个bit */
    private static final int SIXTEENBIT = 16;

    /** BASE64一组4个字符, 用24个bit 正好是3个字节 */
    private static final int TWENTYFOURBITGROUP = 24;

    /**
     * 判断字符是否属于 Base64 字母表
     *
     * @param ch character to test for validity.
     * @return <code>true</code> if the character is a valid Base64 alphabet character.
     * Otherwise returns <code>false</code>.
     */
    private static boolean isValidBase64Char(char ch) {
        // The ch < 128 test keeps DECODE_TABLE[ch] in bounds for any char.
        return (ch < 128)
                && (DECODE_TABLE[ch] != -1);
    }

    private static boolean isPadChar(char ch) {
        return ch == PAD_CHAR;
    }

    /**
     * 判断是否属于空白字符
     */
    private static boolean isWhitespace(char ch) {
        // Only space, CR, LF and tab count; other whitespace such as a form feed makes decode
        // return null.
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    /**
     * 去掉所有空白字符
     *
     * @param source
     * @return 去掉空白字符后的长度
     */
    private static int stripWhitespace(char[] source) {
        if (source == null) {
            return 0;
        }
        // swift is the write index and never passes index, so compacting in place never overwrites
        // an unread character; positions past the returned length keep stale data.
        int swift = 0;
        int index = 0;
        int len = source.length;
        while (index < len) {
            if (!isWhitespace(source[index])) {
                source[swift++] = source[index];
            }
            index++;
        }
        return swift;
    }

}
