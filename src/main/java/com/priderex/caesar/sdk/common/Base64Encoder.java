/*
 * Encodes bytes as base64 into the inherited buffer: each group of three input bytes becomes four
 * lookups in a 64-entry table. encode starts writing at index 0 of buffer and sets pos to the
 * number of bytes written, so each call replaces the previous output and callers must read buffer
 * up to pos before calling again. modulus, tailBuffer and lineLength carry state from one call to
 * the next. The constructor leaves buffer null, so it must be assigned before encode runs.
 */
package com.priderex.caesar.sdk.common;

final class Base64Encoder extends BaseNCodec {
    private static boolean assertionsDisabled = true;
    /**
     * base64编码表
     */
    private static final byte[] STANDARD_ENCODE_TABLE = new byte[]{(byte) 65, (byte) 66, (byte) 67, (byte) 68, (byte) 69, (byte) 70, (byte) 71, (byte) 72, (byte) 73, (byte) 74,
            (byte) 75, (byte) 76, (byte) 77, (byte) 78, (byte) 79, (byte) 80, (byte) 81, (byte) 82, (byte) 83, (byte) 84, (byte) 85, (byte) 86, (byte) 87, (byte) 88, (byte) 89,
            (byte) 90, (byte) 97, (byte) 98, (byte) 99, (byte) 100, (byte) 101, (byte) 102, (byte) 103, (byte) 104, (byte) 105, (byte) 106, (byte) 107, (byte) 108, (byte) 109, (byte) 110,
            (byte) 111, (byte) 112, (byte) 113, (byte) 114, (byte) 115, (byte) 116, (byte) 117, (byte) 118, (byte) 119, (byte) 120, (byte) 121, (byte) 122, (byte) 48, (byte) 49, (byte) 50,
            (byte) 51, (byte) 52, (byte) 53, (byte) 54, (byte) 55, (byte) 56, (byte) 57, (byte) 43, (byte) 47};
    /**
     * 替换方案Base64编码表
     */
    private static final byte[] URL_SAFE_ENCODE_TABLE = new byte[]{(byte) 65, (byte) 66, (byte) 67, (byte) 68, (byte) 69, (byte) 70, (byte) 71, (byte) 72, (byte) 73, (byte) 74,
            (byte) 75, (byte) 76, (byte) 77, (byte) 78, (byte) 79, (byte) 80, (byte) 81, (byte) 82, (byte) 83, (byte) 84, (byte) 85, (byte) 86, (byte) 87, (byte) 88, (byte) 89,
            (byte) 90, (byte) 97, (byte) 98, (byte) 99, (byte) 100, (byte) 101, (byte) 102, (byte) 103, (byte) 104, (byte) 105, (byte) 106, (byte) 107, (byte) 108, (byte) 109, (byte) 110,
            (byte) 111, (byte) 112, (byte) 113, (byte) 114, (byte) 115, (byte) 116, (byte) 117, (byte) 118, (byte) 119, (byte) 120, (byte) 121, (byte) 122, (byte) 48, (byte) 49, (byte) 50,
            (byte) 51, (byte) 52, (byte) 53, (byte) 54, (byte) 55, (byte) 56, (byte) 57, (byte) 45, (byte) 95};
    /**
     * Fixed to the standard table; the alternative table differs from it only in its last two
     * entries (indices 62 and 63).
     */
    private final byte[] encodeTable = STANDARD_ENCODE_TABLE;
    public final boolean urlSafe = false;
    public final boolean chunked = true;
    /**
     * Group countdown kept between calls: each four-byte group lowers it by one, and when it
     * reaches zero byte 10 is written and the countdown resets to 19. From its start of -1,
     * decrements only take it further below zero.
     */
    private int lineLength = -1;
    /**
     * Number of earlier input bytes (0 to 2) held in tailBuffer that the switch in encode joins to
     * the next input.
     */
    private int modulus = 0;
    private final byte[] tailBuffer = new byte[2];

    /**
     * buffer must be set to an array big enough for one call's output before encode is used;
     * writes go straight into it without a size check.
     */
    public Base64Encoder() {
        this.buffer = null;
    }

    /**
     * 编码src的前length个字节，结果写入buffer，输出长度记入pos
     */
    public final boolean encode(byte[] src, int length) {
        // The output takes 4 bytes per complete or padded group of three input bytes, plus one
        // byte for each countdown reset. For example, 5 input bytes with nothing held give 8
        // output bytes.
        byte[] table = this.encodeTable;
        byte[] buf = this.buffer;
        int count = this.lineLength;
        int i = 0;
        int carried = -1;
        // One held byte needs at least two new bytes to complete a group, and two held bytes need
        // at least one; otherwise carried stays -1 and no held bytes are used.
        switch (this.modulus) {
            case 1:
                if (2 <= length) {
                    carried = (((this.tailBuffer[0] & 255) << 16) | ((src[0] & 255) << 8)) | (src[1] & 255);
                    i = 2;
                    this.modulus = 0;
                }
                break;
            case 2:
                if (length > 0) {
                    carried = (((this.tailBuffer[0] & 255) << 16) | ((this.tailBuffer[1] & 255) << 8)) | (src[0] & 255);
                    i = 1;
                    this.modulus = 0;
                }
                break;
        }
        int bufferPos = 0;
        // -1 can serve as the "no group" marker because a 24-bit group value is never negative.
        if (carried != -1) {
            buf[0] = table[(carried >> 18) & 63];
            buf[1] = table[(carried >> 12) & 63];
            buf[2] = table[(carried >> 6) & 63];
            buf[3] = table[carried & 63];
            if (--count == 0) {
                bufferPos = 5;
                buf[4] = (byte) 10;
                count = 19;
            } else {
                bufferPos = 4;
            }
        }
        // Example: bytes 1, 2, 3 give value 66051, which splits into table indices 0, 16, 8 and 3.
        while (i + 3 <= length) {
            int value = (((src[i] & 255) << 16) | ((src[i + 1] & 255) << 8)) | (src[i + 2] & 255);
            buf[bufferPos] = table[(value >> 18) & 63];
            buf[bufferPos + 1] = table[(value >> 12) & 63];
            buf[bufferPos + 2] = table[(value >> 6) & 63];
            buf[bufferPos + 3] = table[value & 63];
            i += 3;
            bufferPos += 4;
            if (--count == 0) {
                buf[bufferPos] = (byte) 10;
                bufferPos++;
                count = 19;
            }
        }
        // Subtracting modulus counts held bytes as already consumed. Example for one remaining
        // byte 77: value is 77<<4 = 1232, giving indices 19 and 16, followed by two padding bytes
        // 61.
        if (i - this.modulus == length - 1) {
            int tailUsed;
            byte first;
            if (this.modulus > 0) {
                tailUsed = 1;
                first = this.tailBuffer[0];
            } else {
                first = src[i];
                i++;
                tailUsed = 0;
            }
            int value = (first & 255) << 4;
            this.modulus -= tailUsed;
            buf[bufferPos++] = table[(value >> 6) & 63];
            buf[bufferPos++] = table[value & 63];
            buf[bufferPos++] = (byte) 61;
            buf[bufferPos++] = (byte) 61;
        } else if (i - this.modulus == length - 2) {
            int tailUsed;
            byte first;
            if (this.modulus > 1) {
                tailUsed = 1;
                first = this.tailBuffer[0];
            } else {
                first = src[i];
                i++;
                tailUsed = 0;
            }
            int value = (first & 255) << 10;
            byte second;
            if (this.modulus > 0) {
                second = this.tailBuffer[tailUsed];
                tailUsed++;
            } else {
                second = src[i];
                i++;
            }
            value |= (second & 255) << 2;
            this.modulus -= tailUsed;
            buf[bufferPos++] = table[(value >> 12) & 63];
            buf[bufferPos++] = table[(value >> 6) & 63];
            buf[bufferPos++] = table[value & 63];
            buf[bufferPos++] = (byte) 61;
        }
        // assertionsDisabled stays true in this class, so these checks never throw.
        if (!assertionsDisabled && this.modulus != 0) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && i != length) {
            throw new AssertionError();
        }
        // Returns true on every path; the output length and the countdown are both kept for the
        // next call.
        this.pos = bufferPos;
        this.lineLength = count;
        return true;
    }
}
