package com.valbelia.bluetooth.utils;

import java.util.Arrays;

/**
 * Hex encoding and decoding, escaped-string conversion and byte-pattern search over byte arrays.
 */
public class ByteUtils {

    private static final byte[] HEX_DIGITS = "0123456789abcdef".getBytes();



    /**
     * Gets the hex digit byte that corresponds to the given nybble.
     *
     * @param nybble the nybble; only its low four bits are used
     * @return the corresponding hex digit, as a byte
     */
    public static byte hexDigitByte(int nybble) {
        // Masking keeps the index in 0..15, so negative or wide ints never index outside the
        // table.
        return HEX_DIGITS[nybble & 0x0f];
    }

    /**
     * Encodes data bytes in hexadecimal form. The resulting array is twice as long as the
     * input data as every byte is represented with two bytes in hex.
     *
     * @param data input data
     * @param dataOffset position in the {@code data} array to start reading from
     * @param dataLength number of bytes to convert
     * @return hex bytes
     */
    public static byte[] encodeHex(byte[] data, int dataOffset, int dataLength) {
        if (data == null) {
            return null;
        }

        // Output is two lowercase ASCII digits per input byte, e.g. {0x1F} becomes "1f". Offset
        // and length are not checked against data.length, so an out-of-range slice throws
        // ArrayIndexOutOfBoundsException.
        byte[] result = new byte[2 * dataLength];
        for (int i = 0; i < dataLength; i++) {
            result[2 * i] = hexDigitByte((data[i + dataOffset] & 0xF0) >> 4);
            result[(2 * i) + 1] = hexDigitByte(data[i + dataOffset] & 0x0F);
        }
        return result;
    }

    /**
     * Encodes data bytes in hexadecimal form. The resulting array is twice as long as the
     * input data as every byte is represented with two bytes in hex.
     *
     * @param data
     *      Input data
     * @return
     *      hex bytes
     */
    public static byte[] encodeHex(byte[] data) {
        if (data == null) {
            return null;
        }

        return encodeHex(data, 0, data.length);
    }

    /**
     * Converts data bytes to string in hex format.
     *
     * @param data input data
     * @param dataOffset position in the {@code data} array to start reading from
     * @param dataLength number of bytes to convert
     */
    public static String encodeHexString(byte[] data, int dataOffset, int dataLength) {
        // A null data array reaches new String(null) here and throws, unlike the one-argument
        // overload, which returns null.
        return new String(encodeHex(data, dataOffset, dataLength));
    }

    /**
     * Converts data bytes to string in hex format.
     *
     * @param buffer contents
     */
    public static String encodeHexString(byte[] buffer) {
        byte[] encodeHexBuffer = encodeHex(buffer);
        if (encodeHexBuffer == null) {
            return null;
        } else {
            return new String(encodeHexBuffer);
        }
    }

    /**
     * Returns whether the string consists only of hex digits, spaces and tabs,
     * with an even number of hex digits.
     */
    public static boolean isHexString(String data) {
        // Throws NullPointerException on null input. An empty or whitespace-only string counts as
        // hex, because zero digits is even.
        data = data.trim();
        int hexStringLength = 0;
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            switch (c) {
                case 'A': case 'B': case 'C': case 'D': case 'E': case 'F': case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9': case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
                    hexStringLength++;
                    break;
                case ' ':
                case '\t':
                    break;
                default:
                    return false;
            }
        }
        return ((hexStringLength & 0x1) == 0);
    }

    /**
     * Decodes a string of hex data into a byte[] containing binary data.
     * Spaces are skipped; decoding stops at the first invalid character.
     *
     * @param hexString a String containing chars in the ranges
     * [a-f], [A-F], [0-9]
     *
     * @return a byte[] containing binary data
     */
    public static byte[] decodeHex(String hexString) {
        // Sized for the worst case of no spaces; the array is trimmed at the end to the bytes
        // actually written.
        byte[] result = new byte[hexString.length() / 2];
        int resultOffset = 0;
        boolean upperNybble = true;
        try {
            for (int i = 0; i < hexString.length(); i++) {
                char c = hexString.charAt(i);

                if (c == ' ') {
                    continue;
                }
                // An invalid character throws here; the catch below ends decoding and keeps the
                // bytes already completed.
                int nybble = hexValue(c);

                if (upperNybble) {
                    // The high nybble is stored first, and resultOffset advances only once the low
                    // nybble completes the byte, so a lone trailing digit is dropped by the copy
                    // below.
                    result[resultOffset] = (byte) (nybble << 4);
                } else {
                    result[resultOffset++] |= nybble;
                }
                upperNybble = !upperNybble;
            }
        } catch (Exception e) {
            // keep what was decoded so far
        }

        // incomplete trailing byte dropped
        if (result.length != resultOffset) {
            result = Arrays.copyOf(result, resultOffset);
        }
        return result;
    }

    public static boolean isHexDigit(int ch) {
        switch(ch) {
            case '0': case '1': case '2': case '3': case '4':
            case '5': case '6': case '7': case '8': case '9':
            case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
            case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
                return true;
            default:
                return false;
        }
    }

    /**
     * Accepts either letter case, e.g. 'b' and 'B' both give 11; any other character throws
     * NumberFormatException.
     */
    public static int hexValue(int ch) throws NumberFormatException {
        switch (ch) {
            case '0': case '1': case '2': case '3': case '4':
            case '5': case '6': case '7': case '8': case '9':
                return ch - '0';
            case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
                return 10 + (ch - 'A');
            case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
                return 10 + (ch - 'a');
            default:
                throw new NumberFormatException("Invalid hex char: \"" +
                        (char) ch + "\"");
        }
    }

    /**
     * Converts an array of bytes to a UTF-16 string by converting all invalid
     * characters into Java escape sequences.
     */
    public static String toEscapedString(byte[] buf, int offset, int length) {
        if (buf == null) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        int i = offset;
        int end = offset + length;
        while (i < end) {
            // Convert UTF-8 to UTF-16

            byte b = buf[i++];
            // Decodes UTF-8 by hand so each malformed byte can be escaped as \xHH instead of being
            // replaced.
            if ((b & 0x80) == 0) {
                // 0xxxxxxx
                appendEscapedByte(ret, b);
            } else if ((b & 0xE0) == 0xC0 || (b & 0xF0) == 0xE0
                    || (b & 0xF8) == 0xF0 || (b & 0xFC) == 0xF8
                    || (b & 0xFE) == 0xFC) {
                // See how many continuation bytes follow
                int bytes = ((b & 0xF0) == 0xE0) ? 2
                        : ((b & 0xF8) == 0xF0) ? 3 : ((b & 0xFC) == 0xF8) ? 4
                                : ((b & 0xFE) == 0xFC) ? 5 : 1;

                // Check that we have enough remaining bytes
                if (i + bytes > end) {
                    // A truncated sequence at the end escapes only its lead byte; the loop then
                    // continues with the following bytes.
                    appendEscapedByte(ret, b);

                    continue;
                }

                // Read in additional bytes
                // Mask out length bits so we only have data bits left
                int utf16Val = b & (0x1F >> (bytes - 1));
                int counter = 0;
                for ( ; counter < bytes; ++counter) {
                    byte next = buf[i + counter];

                    // Check that the byte starts with the continuation pattern
                    if ((next & 0xC0) == 0x80) {
                        // Remove continuation bits and accumulate value
                        utf16Val = (utf16Val << 6) | (next & 0x3F);
                    } else {
                        break;
                    }
                }

                // Surrogate values are accepted only from three-byte sequences; from other lengths
                // they count as invalid.
                if (counter < bytes || (bytes != 2 && utf16Val >= 0xD800
                        && utf16Val <= 0xDFFF)) {
                    // Either we saw an invalid continuation byte or a
                    // surrogate value came from a sequence that is not three
                    // bytes long; only the start byte is escaped
                    appendEscapedByte(ret, b);

                    continue;
                }
                if (utf16Val > 0x10FFFF) {
                    // Code points above 0x10FFFF can't be represented in
                    // UTF-16, so only the start byte is escaped
                    appendEscapedByte(ret, b);
                } else if (utf16Val < 0x10000) {
                    // i is advanced past the continuation bytes only on success, so on failure
                    // they are examined again as fresh input.
                    i += bytes;
                    ret.append((char) utf16Val);
                } else {
                    // Example: U+1F600 minus 0x10000 is 0xF600, giving the pair 0xD83D and 0xDE00.
                    i += bytes;
                    // Translate to UTF-16 surrogate pair
                    // Remove U+10000
                    utf16Val -= 0x10000;

                    // 110110XXXXXXXXXX
                    // High surrogate has high bits 110110, mask shifted value
                    // to obtain low 10 bits
                    ret.append((char) (0xD800 | (utf16Val >> 10 & 0x3FF)));

                    // 110111XXXXXXXXXX
                    // Low surrogate has high bits 110111, mask low 10 bits
                    ret.append((char) (0xDC00 | (utf16Val & 0x3FF)));
                }
            } else {
                // Invalid start byte
                appendEscapedByte(ret, b);
            }
        }

        return ret.toString();
    }

    private static void appendEscapedByte(StringBuilder escaped, byte b) {
        // Printable ASCII is kept as is, with a backslash doubled so unescapeToBytes can reverse
        // it; any other byte becomes \xHH in lowercase.
        if (b >= 0x20 && b <= 0x7E) {
            if (b == '\\') {
                escaped.append('\\');
            }
            escaped.appendCodePoint(b);
        } else {
            escaped.append('\\');
            escaped.append('x');
            escaped.append((char) hexDigitByte((b & 0xF0) >> 4));
            escaped.append((char) hexDigitByte(b & 0x0F));
        }
    }

    /**
     * Converts an array of bytes to a UTF-16 string by converting all invalid
     * characters into Java escape sequences.
     */
    public static String toEscapedString(byte[] buf) {
        return toEscapedString(buf, 0, buf.length);
    }

    /**
     * Converts a string of escape sequences into the corresponding byte array.
     * This function should be used with caution as no assumptions are made
     * regarding character encodings.
     */
    public static byte[] unescapeToBytes(String str) {
        // Uses the platform default charset and rewrites that same array in place; this works
        // because writePos never passes pos.
        byte[] bytes = str.getBytes();
        int pos = 0;
        int len = bytes.length;
        int writePos = 0;
        while (pos < len) {
            byte b = bytes[pos++];
            if (b == '\\') {
                if (pos < len && bytes[pos] == '\\') {
                    bytes[writePos++] = '\\';
                    pos++;
                    continue;
                }
                // any other backslash that does not start a complete "\xHH" is dropped
                if (pos + 3 > len || bytes[pos] != 'x') {
                    continue;
                }
                try {
                    bytes[writePos++] = (byte) (hexValue(bytes[pos + 1]) << 4 | hexValue(bytes[pos + 2]));
                    pos += 3;
                } catch (NumberFormatException e) {
                    // continue reading at the 'x'
                }
            } else {
                bytes[writePos++] = b;
            }
        }

        return Arrays.copyOfRange(bytes, 0, writePos);
    }

    /**
     * indexOf
     *
     * Locates a byte pattern within a byte array using a Boyer-Moore-Horspool
     * search.
     *
     * @param i_byTarget
     *  Byte array in which to search for pattern
     * @param i_byPattern
     *  Pattern to search for
     *
     * @return index of the first match, or -1 if there is none
     */
    public static int indexOf(byte[] i_byTarget, byte[] i_byPattern) {
        return indexOf(i_byTarget, 0, i_byTarget.length, i_byPattern);
    }

    /**
     * indexOf
     *
     * Locates a byte pattern within a byte array using a Boyer-Moore-Horspool
     * search.
     *
     * @param i_byTarget
     *  Byte array in which to search for pattern
     * @param i_iTargetOffset
     *  Offset in byte array representing the start position for the search
     * @param i_byPattern
     *  Pattern to search for
     *
     * @return index of the first match, or -1 if there is none
     */
    public static int indexOf(byte[] i_byTarget,
                            int i_iTargetOffset,
                            byte[] i_byPattern) {
        return indexOf(i_byTarget, i_iTargetOffset, i_byTarget.length,
                    i_byPattern);
    }

    /**
     * indexOf
     *
     * Locates a byte pattern within a byte array using a Boyer-Moore-Horspool
     * search.
     *
     * @param   i_byTarget
     *          Byte array in which to search for pattern
     * @param   i_iTargetOffset
     *          Offset in byte array representing the start position for the
     *          search
     * @param   i_iTargetLength
     *          The length of the area to search
     * @param   i_byPattern
     *          Pattern to search for
     *
     * @return index of the first match, or -1 if there is none
     */
    public static int indexOf(byte[] i_byTarget,
                            int i_iTargetOffset,
                            int i_iTargetLength,
                            byte[] i_byPattern) {
        // An offset at or past the end, or a null array, means no match. A negative offset is not
        // checked.
        if (null == i_byTarget
                || i_iTargetOffset >= i_byTarget.length
                || null == i_byPattern) {
            return -1;
        }

        // The search length is clipped to the end of the array, e.g. offset 8, length 10, array
        // length 12 gives length 4.
        if (i_iTargetOffset + i_iTargetLength > i_byTarget.length) {
            i_iTargetLength= i_byTarget.length - i_iTargetOffset;
        }

        int len = i_byPattern.length;
        if (i_iTargetLength > 0
                && len > 0
                && i_iTargetLength >= len) {
            if (len == 1) {
                // Where the pattern is a single byte, do a simpler search
                return indexOf(i_byTarget,
                            i_iTargetOffset,
                            i_iTargetLength,
                            i_byPattern[0]);
            } else {
                // Boyer-Moore-Horspool bad character skip table
                int[] defaultCharSkipTable = new int[256];
                for(int i=0 ; i<=255 ; i++) {
                    defaultCharSkipTable[i] = len;
                }
                // The last pattern byte is left out of the table, so each shift is at least 1.
                // Pattern bytes that occur more than once keep their rightmost distance.
                for(int i=0 ; i<=len-2 ; i++) {
                    defaultCharSkipTable[ (i_byPattern[i] & 0x000000FF) ]
                                = len-1 - i;
                }
                int patternIndex;
                int lastPatternIndex = len - 1;

                // Conduct search
                while(i_iTargetLength >= len) {
                    patternIndex = lastPatternIndex;
                    while(i_byTarget[i_iTargetOffset + patternIndex]
                                == i_byPattern[patternIndex]) {
                        if(0 == patternIndex) {
                            return i_iTargetOffset;
                        }
                        patternIndex--;
                    }
                    // Shift is chosen by the target byte aligned with the pattern's last position.
                    // Length and offset move together, so offset+length stays constant.
                    i_iTargetLength -= defaultCharSkipTable
                        [ (i_byTarget[i_iTargetOffset + lastPatternIndex]
                                & 0x000000FF) ];
                    i_iTargetOffset += defaultCharSkipTable
                        [ (i_byTarget[i_iTargetOffset + lastPatternIndex]
                                & 0x000000FF) ];
                }
                return -1;
            }
        }

        return -1;
    }

    /**
     * indexOf
     *
     * Locates a byte within a byte array, searching the whole array.
     *
     * @param i_byTarget
     *  Byte array in which to search for pattern
     * @param i_byPattern
     *  Pattern to search for
     *
     * @return index of the first match, or -1 if there is none
     */
    public static int indexOf(byte[] i_byTarget, byte i_byPattern) {
        return indexOf(i_byTarget, 0, i_byTarget.length, i_byPattern);
    }

    /**
     * indexOf
     *
     * Locates a byte within a byte array, searching from the offset to the end.
     *
     * @param i_byTarget
     *  Byte array in which to search for pattern
     * @param i_iTargetOffset
     *  Offset in byte array representing the start position for the search
     * @param i_byPattern
     *  Pattern to search for
     *
     * @return index of the first match, or -1 if there is none
     */
    public static int indexOf(byte[] i_byTarget,
                            int i_iTargetOffset,
                            byte i_byPattern) {
        return indexOf(i_byTarget,
                    i_iTargetOffset,
                    i_byTarget.length,
                    i_byPattern);
    }

    /**
     * indexOf
     *
     * Locates a byte within a byte array
     *
     * @param i_byTarget
     *  Byte array in which to search for pattern
     * @param i_iTargetOffset
     *  Offset in byte array representing the start position for the search
     * @param i_iTargetLength
     *  The length of the area to search
     * @param i_byPattern
     *  Pattern to search for
     *
     * @return index of the first match, or -1 if there is none
     */
    public static int indexOf(byte[] i_byTarget,
                            int i_iTargetOffset,
                            int i_iTargetLength,
                            byte i_byPattern) {
        if (null == i_byTarget || i_iTargetOffset >= i_byTarget.length) {
            return -1;
        }

        if (i_iTargetOffset + i_iTargetLength > i_byTarget.length) {
            i_iTargetLength= i_byTarget.length - i_iTargetOffset;

        }

        // where the pattern is a single byte, search for it directly
        int endIndex = i_iTargetOffset + i_iTargetLength;
        // Uses != rather than <, which is sound only because the clipping above keeps endIndex
        // within the array.
        for (int i = i_iTargetOffset; i != endIndex; i++){
            if (i_byTarget[i] == i_byPattern) {
                return i;
            }
        }

        return -1;
    }
}
