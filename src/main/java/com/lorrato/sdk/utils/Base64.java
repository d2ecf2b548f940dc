package com.lorrato.sdk.utils;

/**
 * Standard Base64 with the '+' and '/' alphabet and '=' padding.
 */
public final class Base64
{
  private static final byte[] decodeTable = new byte[128];
  private static final char[] encodeTable = new char[64];

  /**
   * Every decodeTable entry starts at -1, meaning not in the alphabet, so only the 64 alphabet
   * chars get values. For example 'A' maps to 0, 'a' to 26, '0' to 52.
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
    int i1 = 0;
    for (int i2 = 26; i2 <= 51; i2++)
    {
      encodeTable[i2] = (char)(i1 + 97);
      i1++;
    }
    int i3 = 0;
    for (int i4 = 52; i4 <= 61; i4++)
    {
      encodeTable[i4] = (char)(i3 + 48);
      i3++;
    }
    encodeTable[62] = '+';
    encodeTable[63] = '/';
  }

  private static boolean isBase64Char(char p1)
  {
    // The range check must come first, because decodeTable has only 128 entries.
    return p1 < '\u0080' && decodeTable[p1] != -1;
  }

  private static boolean isPadChar(char p1)
  {
    return p1 == '=';
  }

  /**
   * Returns null for null input, for a length (after whitespace removal) that is not a multiple of
   * 4, or for an invalid char or padding. Returns an empty array for empty or whitespace-only
   * input.
   */
  public static byte[] decode(String paramString)
  {
    byte[] arrayOfByte1 = null;
    if (paramString == null)
      return null;
    char[] arrayOfChar = paramString.toCharArray();
    int i = 0;
    // strip whitespace in place; i becomes the remaining length
    if (arrayOfChar != null)
    {
      int n = arrayOfChar.length;
      for (int i1 = 0; i1 < n; i1++)
      {
        char c = arrayOfChar[i1];
        if ((c != ' ') && (c != '\r') && (c != '\n') && (c != '\t'))
        {
          arrayOfChar[i] = arrayOfChar[i1];
          i++;
        }
      }
    }
    // Every 4 chars encode 3 bytes, so any other length cannot be decoded.
    if (i % 4 != 0)
      return null;
    int j = i / 4;
    if (j == 0)
      return new byte[0];

    // Sized for full quads; it is trimmed later if the last quad has padding.
    byte[] arrayOfByte2 = new byte[j * 3];
    int k = 0;
    int i3 = 0;
    int i4 = 0;
    // all quads except the last one carry no padding
    for (; i4 < j - 1; i4++)
    {
      char c1 = arrayOfChar[k++];
      if (!isBase64Char(c1))
        return null;
      char c2 = arrayOfChar[k++];
      if (!isBase64Char(c2))
        return null;
      char c3 = arrayOfChar[k++];
      if (!isBase64Char(c3))
        return null;
      char c4 = arrayOfChar[k++];
      if (!isBase64Char(c4))
        return null;
      byte b1 = decodeTable[c1];
      byte b2 = decodeTable[c2];
      byte b3 = decodeTable[c3];
      byte b4 = decodeTable[c4];
      // Packs four 6-bit values into three bytes: 24 bits become 3 bytes.
      arrayOfByte2[i3++] = (byte)(b1 << 2 | b2 >> 4);
      arrayOfByte2[i3++] = (byte)((b2 & 0xF) << 4 | 0xF & b3 >> 2);
      arrayOfByte2[i3++] = (byte)(b3 << 6 | b4);
    }

    // Only the last quad may hold '='. An invalid first char here leaves arrayOfByte1 null, so
    // null is returned.
    char c1 = arrayOfChar[k++];
    if (isBase64Char(c1))
    {
      char c2 = arrayOfChar[k++];
      if (!isBase64Char(c2))
        return null;
      byte b1 = decodeTable[c1];
      byte b2 = decodeTable[c2];
      char c3 = arrayOfChar[k];
      char c4 = arrayOfChar[k + 1];
      if ((isBase64Char(c3)) && (isBase64Char(c4)))
      {
        byte b3 = decodeTable[c3];
        byte b4 = decodeTable[c4];
        int i9 = i3 + 1;
        arrayOfByte2[i3] = (byte)(b1 << 2 | b2 >> 4);
        arrayOfByte2[i9] = (byte)((b2 & 0xF) << 4 | 0xF & b3 >> 2);
        arrayOfByte2[i9 + 1] = (byte)(b4 | b3 << 6);
        return arrayOfByte2;
      }
      // With "xx==" only 8 bits are real. The 4 low bits of the second char must be zero, else the
      // input is rejected.
      if ((isPadChar(c3)) && (isPadChar(c4)))
      {
        if ((b2 & 0xF) != 0)
          return null;
        int len = i4 * 3;
        byte[] arrayOfByte3 = new byte[len + 1];
        System.arraycopy(arrayOfByte2, 0, arrayOfByte3, 0, len);
        arrayOfByte3[i3] = (byte)(b1 << 2 | b2 >> 4);
        return arrayOfByte3;
      }
      // With "xxx=" 16 bits are real, so the 2 low bits of the third char must be zero. A '=' in
      // the third slot with a non-pad char in the fourth gives null.
      if ((!isPadChar(c3)) && (isPadChar(c4)))
      {
        byte b3 = decodeTable[c3];
        if ((b3 & 0x3) != 0)
          return null;
        int len = i4 * 3;
        arrayOfByte1 = new byte[len + 2];
        System.arraycopy(arrayOfByte2, 0, arrayOfByte1, 0, len);
        arrayOfByte1[i3] = (byte)(b1 << 2 | b2 >> 4);
        arrayOfByte1[i3 + 1] = (byte)(0xF & b3 >> 2 | (b2 & 0xF) << 4);
      }
    }
    return arrayOfByte1;
  }

  /**
   * Returns null for null input and "" for an empty array. Output length is 4 chars per started
   * 3-byte group. For example 4 bytes give 8 chars.
   */
  public static String encode(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null)
      return null;
    int i = 8 * paramArrayOfByte.length;
    if (i == 0)
      return "";
    int j = i % 24;
    int k = i / 24;
    char[] arrayOfChar = new char[(j != 0 ? k + 1 : k) * 4];
    int n = 0;
    int i7 = 0;
    for (int m = 0; m < k; m++)
    {
      byte b1 = paramArrayOfByte[n++];
      byte b2 = paramArrayOfByte[n++];
      byte b3 = paramArrayOfByte[n++];
      byte b4 = (byte)(b2 & 0xF);
      byte b5 = (byte)(b1 & 0x3);
      // Masks out sign-extended high bits, so a negative byte still gives an index from 0 to 63.
      byte b6 = (byte)((b1 & 0xFFFFFF80) == 0 ? b1 >> 2 : b1 >> 2 ^ 0xC0);
      byte b7 = (byte)((b2 & 0xFFFFFF80) == 0 ? b2 >> 4 : b2 >> 4 ^ 0xF0);
      byte b9 = (byte)((b3 & 0xFFFFFF80) == 0 ? b3 >> 6 : b3 >> 6 ^ 0xFC);
      arrayOfChar[i7++] = encodeTable[b6];
      arrayOfChar[i7++] = encodeTable[(b7 | b5 << 4)];
      arrayOfChar[i7++] = encodeTable[(b4 << 2 | b9)];
      arrayOfChar[i7++] = encodeTable[(b3 & 0x3F)];
    }
    // One leftover byte uses two chars plus "==". Two leftover bytes use three chars plus "=".
    if (j == 8)
    {
      byte b3 = paramArrayOfByte[n];
      byte b12 = (byte)(b3 & 0x3);
      byte b14 = (byte)((b3 & 0xFFFFFF80) == 0 ? b3 >> 2 : b3 >> 2 ^ 0xC0);
      arrayOfChar[i7++] = encodeTable[b14];
      arrayOfChar[i7++] = encodeTable[(b12 << 4)];
      arrayOfChar[i7] = '=';
      arrayOfChar[(i7 + 1)] = '=';
    }
    else if (j == 16)
    {
      byte b3 = paramArrayOfByte[n];
      byte b4 = paramArrayOfByte[n + 1];
      byte b8 = (byte)(b4 & 0xF);
      byte b9 = (byte)(b3 & 0x3);
      byte b10 = (byte)((b3 & 0xFFFFFF80) == 0 ? b3 >> 2 : b3 >> 2 ^ 0xC0);
      byte b11 = (byte)((b4 & 0xFFFFFF80) == 0 ? b4 >> 4 : b4 >> 4 ^ 0xF0);
      arrayOfChar[i7++] = encodeTable[b10];
      arrayOfChar[i7++] = encodeTable[(b11 | b9 << 4)];
      arrayOfChar[i7] = encodeTable[(b8 << 2)];
      arrayOfChar[(i7 + 1)] = '=';
    }
    return new String(arrayOfChar);
  }
}
