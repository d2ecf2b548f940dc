/*
 * Converts between bytes and standard Base64 text with '=' padding, using two tables filled once
 * in the static block: decodeTable maps each ASCII char to its 6-bit value or -1, and encodeTable
 * maps 6-bit values back to chars. decode removes spaces, tabs, CR and LF, returns null on any
 * malformed input and requires padding to leave no stray bits. encode always emits a multiple of
 * four chars.
 */
package com.lorrato.sdk.utils;

public final class Base64
{
  private static final byte[] decodeTable = new byte[128];
  private static final char[] encodeTable = new char[64];

  /**
   * Every ASCII slot starts at -1, so any char outside the alphabet fails isBase64Char; the
   * letter, digit, '+' and '/' slots then get 0 to 63 in alphabet order.
   */
  static
  {
    for (int j = 0; j < 128; j++)
      decodeTable[j] = -1;
    for (int k = 90; k >= 65; k--)
      decodeTable[k] = (byte)(k - 65);
    for (int m = 122; m >= 97; m--)
      decodeTable[m] = (byte)(26 + (m - 97));
    for (int n = 57; n >= 48; n--)
      decodeTable[n] = (byte)(52 + (n - 48));
    decodeTable[43] = 62;
    decodeTable[47] = 63;

    for (int i = 0; i <= 25; i++)
      encodeTable[i] = (char)(i + 65);
    int letter = 0;
    for (int index = 26; index <= 51; index++)
    {
      encodeTable[index] = (char)(letter + 97);
      letter++;
    }
    int digit = 0;
    for (int index = 52; index <= 61; index++)
    {
      encodeTable[index] = (char)(digit + 48);
      digit++;
    }
    encodeTable[62] = '+';
    encodeTable[63] = '/';
  }

  private static boolean isBase64Char(char c)
  {
    // The range check runs first, so a char of 128 or above never indexes past the 128-entry
    // table.
    return c < '\u0080' && decodeTable[c] != -1;
  }

  private static boolean isPadChar(char c)
  {
    return c == '=';
  }

  /**
   * Returns null for null input, a whitespace-free length not divisible by four, or any bad char
   * or padding; an empty or all-whitespace string gives an empty array.
   */
  public static byte[] decode(String base64)
  {
    byte[] result = null;
    if (base64 == null)
      return null;
    char[] chars = base64.toCharArray();
    int length = 0;
    // strip whitespace in place; length counts the chars kept
    if (chars != null)
    {
      int n = chars.length;
      for (int from = 0; from < n; from++)
      {
        char c = chars[from];
        if ((c != ' ') && (c != '\r') && (c != '\n') && (c != '\t'))
        {
          chars[length] = chars[from];
          length++;
        }
      }
    }
    if (length % 4 != 0)
      return null;
    int quads = length / 4;
    if (quads == 0)
      return new byte[0];

    // Sized for full quads; when the last quad is padded, the bytes are copied into a shorter
    // array instead.
    byte[] decoded = new byte[quads * 3];
    int pos = 0;
    int out = 0;
    int quad = 0;
    // all quads except the last one carry no padding
    for (; quad < quads - 1; quad++)
    {
      char c1 = chars[pos++];
      if (!isBase64Char(c1))
        return null;
      char c2 = chars[pos++];
      if (!isBase64Char(c2))
        return null;
      char c3 = chars[pos++];
      if (!isBase64Char(c3))
        return null;
      char c4 = chars[pos++];
      if (!isBase64Char(c4))
        return null;
      byte b1 = decodeTable[c1];
      byte b2 = decodeTable[c2];
      byte b3 = decodeTable[c3];
      byte b4 = decodeTable[c4];
      // Four 6-bit values pack into three bytes: b1 with the top two bits of b2, then the low four
      // of b2 with the top four of b3, then the low two of b3 with b4; the byte cast keeps the low
      // eight bits.
      decoded[out++] = (byte)(b1 << 2 | b2 >> 4);
      decoded[out++] = (byte)((b2 & 0xF) << 4 | 0xF & b3 >> 2);
      decoded[out++] = (byte)(b3 << 6 | b4);
    }

    // Only the last quad may hold '='. An invalid first char here leaves result null, so
    // null is returned.
    char c1 = chars[pos++];
    if (isBase64Char(c1))
    {
      char c2 = chars[pos++];
      if (!isBase64Char(c2))
        return null;
      byte b1 = decodeTable[c1];
      byte b2 = decodeTable[c2];
      char c3 = chars[pos];
      char c4 = chars[pos + 1];
      if ((isBase64Char(c3)) && (isBase64Char(c4)))
      {
        byte b3 = decodeTable[c3];
        byte b4 = decodeTable[c4];
        int next = out + 1;
        decoded[out] = (byte)(b1 << 2 | b2 >> 4);
        decoded[next] = (byte)((b2 & 0xF) << 4 | 0xF & b3 >> 2);
        decoded[next + 1] = (byte)(b4 | b3 << 6);
        return decoded;
      }
      // 'xx==' carries one byte, so the low four bits of b2 are unused and must be zero, otherwise
      // null is returned.
      if ((isPadChar(c3)) && (isPadChar(c4)))
      {
        if ((b2 & 0xF) != 0)
          return null;
        // After the loop quad equals quads - 1, so len counts the bytes of the full quads.
        // Example: 8 chars give quads 2, len 3 and a 4-byte result.
        int len = quad * 3;
        byte[] trimmed = new byte[len + 1];
        System.arraycopy(decoded, 0, trimmed, 0, len);
        trimmed[out] = (byte)(b1 << 2 | b2 >> 4);
        return trimmed;
      }
      if ((!isPadChar(c3)) && (isPadChar(c4)))
      {
        byte b3 = decodeTable[c3];
        // 'xxx=' carries two bytes, leaving the low two bits of b3 unused; they must be zero.
        if ((b3 & 0x3) != 0)
          return null;
        int len = quad * 3;
        result = new byte[len + 2];
        System.arraycopy(decoded, 0, result, 0, len);
        result[out] = (byte)(b1 << 2 | b2 >> 4);
        result[out + 1] = (byte)(0xF & b3 >> 2 | (b2 & 0xF) << 4);
      }
    }
    // result is still null when the first char is invalid or when c3 and c4 fit none of the three
    // shapes, such as '=' followed by a data char.
    return result;
  }

  /**
   * Returns null for null input and an empty string for an empty array.
   */
  public static String encode(byte[] data)
  {
    if (data == null)
      return null;
    int bits = 8 * data.length;
    if (bits == 0)
      return "";
    int tailBits = bits % 24;
    int groups = bits / 24;
    // Each full 24-bit group becomes four chars, and a 1- or 2-byte tail adds one padded group.
    // Example: 5 bytes give 40 bits, groups 1 and tailBits 16, so 8 chars.
    char[] chars = new char[(tailBits != 0 ? groups + 1 : groups) * 4];
    int pos = 0;
    int out = 0;
    for (int m = 0; m < groups; m++)
    {
      byte b1 = data[pos++];
      byte b2 = data[pos++];
      byte b3 = data[pos++];
      byte low4 = (byte)(b2 & 0xF);
      byte low2 = (byte)(b1 & 0x3);
      // >> sign-extends a negative byte, so the XOR clears the copied sign bits in the low byte.
      // Example: b1 = -1 shifts to -1, and XOR 0xC0 leaves 0x3F, index 63.
      byte first = (byte)((b1 & 0xFFFFFF80) == 0 ? b1 >> 2 : b1 >> 2 ^ 0xC0);
      byte high4 = (byte)((b2 & 0xFFFFFF80) == 0 ? b2 >> 4 : b2 >> 4 ^ 0xF0);
      byte high2 = (byte)((b3 & 0xFFFFFF80) == 0 ? b3 >> 6 : b3 >> 6 ^ 0xFC);
      chars[out++] = encodeTable[first];
      chars[out++] = encodeTable[(high4 | low2 << 4)];
      chars[out++] = encodeTable[(low4 << 2 | high2)];
      chars[out++] = encodeTable[(b3 & 0x3F)];
    }
    // A one-byte tail gives two chars plus '==', and a two-byte tail gives three chars plus '=';
    // the last data char is filled out with zero bits.
    if (tailBits == 8)
    {
      byte b1 = data[pos];
      byte low2 = (byte)(b1 & 0x3);
      byte first = (byte)((b1 & 0xFFFFFF80) == 0 ? b1 >> 2 : b1 >> 2 ^ 0xC0);
      chars[out++] = encodeTable[first];
      chars[out++] = encodeTable[(low2 << 4)];
      chars[out] = '=';
      chars[(out + 1)] = '=';
    }
    else if (tailBits == 16)
    {
      byte b1 = data[pos];
      byte b2 = data[pos + 1];
      byte low4 = (byte)(b2 & 0xF);
      byte low2 = (byte)(b1 & 0x3);
      byte first = (byte)((b1 & 0xFFFFFF80) == 0 ? b1 >> 2 : b1 >> 2 ^ 0xC0);
      byte high4 = (byte)((b2 & 0xFFFFFF80) == 0 ? b2 >> 4 : b2 >> 4 ^ 0xF0);
      chars[out++] = encodeTable[first];
      chars[out++] = encodeTable[(high4 | low2 << 4)];
      chars[out] = encodeTable[(low4 << 2)];
      chars[(out + 1)] = '=';
    }
    return new String(chars);
  }
}
