package com.miretix.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数学运算
 */

public class MathUtil {

    /**
     * Lowercase digit table indexed by a nibble value from 0 to 15, so HEX_CHAR[11] is 'b'.
     */
    private static final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * unit convert
     *
     * @param mathObj the value to unit convert
     * @return the result after unit convert
     */
    public static String unitConvert(Object mathObj) {
        // A null input yields "0", the same as a numeric zero.
        if (mathObj == null) {
            return "0";
        }
        String mathResult = String.valueOf(mathObj);
        try {
            // Text that does not parse as a double throws here, and the catch below returns the
            // input string unchanged.
            double value = Double.parseDouble(mathResult);
            if (value == 0) {
                return "0";
            }

            // Counts the digits of the integer part with the fraction dropped, so 12345.6 and
            // -12345.6 count 5.
            int realLength = String.valueOf(Double.valueOf(Math.abs(value))
                    .intValue()).length();
            if (realLength >= 11) { // 十一位及以上的单位转换
                double fit = value / 1E8;

                return String.valueOf(fit)
                        .substring(0, String.valueOf(fit)
                                .indexOf(".") + 2) + "亿";
            } else if (realLength >= 9) { // 亿单位转换
                // Example: 123456789 gives fit 1.23456789, and the text up to one character after
                // the point gives "1.2亿".
                double fit = value / 10000 / 10000;
                return String.valueOf(fit)
                        .substring(0, String.valueOf(fit)
                                .indexOf(".") + 2) + "亿";
            } else if (realLength >= 5) { // 万单位转换
                double fit = value / 10000;
                // The decimal is truncated rather than rounded: 19999 gives 1.9999 and then
                // "1.9万".
                return String.valueOf(fit)
                        .substring(0, String.valueOf(fit).indexOf(".") + 2) + "万";
            } else {
                // Values with fewer than five integer characters come back as their original text,
                // so "12.50" stays "12.50".
                return mathResult;
            }
        } catch (Exception e) {
            return mathResult;
        }
    }

    /**
     * 传入2个int型数字,计算出组合数
     *
     * @return the result of combination
     */
    public static int combination2(final int va, final int vb) {
        // Computes the binomial coefficient C(va, vb) = va!/(vb!·(va-vb)!) by multiplying va down
        // to vb+1 and dividing by 2..(va-vb), which appear in nList.
        long result = 0;
        int difference = va - vb;

        List<Integer> nList = new ArrayList<>();
        for (int i = difference; i > 1; i--) {
            nList.add(i);
        }

        if (difference > 0) {
            result = 1;
            // Trace for (5, 2): nList=[3,2]; temp 5 gives 5; temp 4 is divisible by 2, so 2 is
            // removed and result becomes 10; temp 3 is divisible by 3, giving 1, so the result
            // stays 10.
            for (int temp = va; temp - vb > 0; temp--) {
                List<Integer> nListCopy = new ArrayList<>(nList);
                int _temp = temp;
                for (Integer n : nListCopy) {
                    // Each divisor is cancelled against a numerator factor as soon as it divides
                    // it, which keeps the running long product smaller. The divisor is removed
                    // from nList but not from the copy being iterated.
                    if (_temp % n == 0) {
                        _temp = _temp / n;
                        nList.remove(nList.indexOf(n));
                    }
                }
                result = result * _temp;
            }
            // Divisors that never divided any single numerator factor are divided out of the full
            // product at the end.
            if (nList.size() > 0) {
                for (Integer n : nList) {
                    result = result / n;
                }
            }
        } else if (difference == 0) { // difference = 0
            result = 1;
        }
        // A result above the int range makes Integer.valueOf throw NumberFormatException rather
        // than wrap.
        return Integer.valueOf(String.valueOf(result));
    }

    /**
     * 二进制字符数组转换成16进制字符串
     * <p>B0 = 10110000
     * <p>B1 = 10110001
     * <p>B2 = 10110010
     *
     * @param b byte数组
     * @return 将每一个字节b(8bit,2个数)转换为0~255的int类型数 再转换为16进制字符数组,得出的值只包含10位整数和6个字母'abcdef')
     */
    public static String bytesToHexFun1(byte[] b) {
        char[] buf = new char[b.length * 2];
        int index = 0;
        for (byte bb : b) {
            int value = bb;
            // Maps a signed byte to 0..255: -80 becomes 176, which is then split into 176/16=11
            // ('b') and 176%16=0 ('0').
            if (value < 0) { // bb的原始值是负数时值 = 256 - 负数绝对值
                value += 256;
            }
            buf[index++] = HEX_CHAR[value / 16];  // 求整商
            buf[index++] = HEX_CHAR[value % 16];  // 求余数
        }
        return new String(buf);
    }

    /**
     * 二进制字符数组转换成16进制字符串
     * <p>
     * B0 = 10110000
     * B1 = 10110001
     * B2 = 10110010
     *
     * @param b byte数组
     * @return 解释:
     * 例如 0xB0 本来是一个字节,
     * >>>4表示向右移4位 = 得到B0前面的1011这四个二进制位,
     * 0xf表示00001111,
     * 对它们两个做与运算为00001011 = 任何十六进制数与0xf做按位与运算就会得到这样的效果
     */
    public static String bytesToHexFun2(byte[] b) {
        char[] buf = new char[b.length * 2];
        int index = 0;
        for (byte bb : b) {
            // >>> binds tighter than &. The byte is sign-extended to int before the shift, and the
            // mask keeps only the high nibble: -80 (0xFFFFFFB0) >>> 4 & 0x0f gives 0xb.
            buf[index++] = HEX_CHAR[bb >>> 4 & 0x0f];
            buf[index++] = HEX_CHAR[bb & 0x0f];
        }
        return new String(buf);
    }

    /**
     * 二进制字符数组转换成16进制字符串
     * <p>
     * B0 = 10110000
     * B1 = 10110001
     * B2 = 10110010
     *
     * @param b byte数组
     * @return 解释:
     * "%02x" 2表示2位 0表示如果不够2位就用0补足符号
     * b = 10110000 与0xff按位与转换为 0~255的int类型 后 再转换为对应的16进制字符串
     */
    public static String bytesToHexFun3(byte[] b) {
        StringBuilder hs = new StringBuilder(b.length * 2);
        String tmp;
        for (byte bb : b) {
            // Masking with 0xff removes sign extension so that the format always produces exactly
            // two lowercase digits.
            tmp = String.format("%02x", new Integer(bb & 0xff));
            hs.append(tmp);
        }
        return hs.toString();
    }

    /**
     * 16进制字符串转换成byte数组
     *
     * @param hexString a hex string
     * @return the bytes of the hex string
     */
    public static byte[] hexToBytes(String hexString) {
        // Whitespace-only input also gives an empty array. The trim is used only for this check.
        if (hexString == null || hexString.trim().equals("")) {
            return new byte[0];
        }
        // A trailing odd character is ignored, so "abc" yields one byte, 0xab.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            String subStr = hexString.substring(i * 2, i * 2 + 2);
            // A pair from 80 to ff wraps to a negative byte, for example "ff" becomes -1. A
            // non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    /**
     * 16进制字符串转成2进制字符串
     *
     * @param hexString a hex string
     * @return the binary string of hex
     */
    public static String hex2Binary(String hexString) {
        // Rejects null and odd-length input; no other validation is done.
        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            // Left-pads each digit's bits and keeps the last four, so '3' gives "11", then
            // "000011", then "0011", and "a5" becomes "10100101".
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * 16进制字符转成2进制码值.
     *
     * @param hexString 十六进制
     * @return 存储2进制码值的int数组
     */
    public static int[] hex2BinaryInt(String hexString) {
        StringBuilder hexStringBuilder = new StringBuilder(hexString);
        if (!TextUtils.isEmpty(hexStringBuilder)) {
            // Odd-length input is padded on the left to whole bytes, so "5" is treated as "05".
            while (hexStringBuilder.length() % 2 != 0) {
                hexStringBuilder.insert(0, "0");
            }
            StringBuilder strCodeBuilder = new StringBuilder();
            String tmp;
            for (int i = 0; i < hexStringBuilder.length(); i++) {
                tmp = "0000"
                        + Integer.toBinaryString(Integer.parseInt(
                                hexStringBuilder.substring(i, i + 1), 16));
                strCodeBuilder.append(tmp.substring(tmp.length() - 4));
            }
            int[] strIntCode = new int[strCodeBuilder.length()];
            // After reversal, index i holds bit i counting from the least significant: "05" is
            // "00000101" and becomes [1,0,1,0,0,0,0,0].
            strCodeBuilder = strCodeBuilder.reverse(); // 字符倒置
            for (int i = 0; i < strCodeBuilder.length(); i++) {
                strIntCode[i] = Integer.valueOf(strCodeBuilder.substring(i, i + 1));
            }
            return strIntCode;
        } else {
            return null;
        }
    }

    /**
     * 二进制字符转16进制
     * <p>注意:需要补位为整数字节,本方法中二进制字符需要补位到8倍数.
     *
     * @param bString 二进制字符串（0101 0000 1101 1111)
     * @return 十六进制字符串
     */
    public static String binary2Hex(String bString) {
        if (bString == null || bString.equals("")) {
            return null;
        }
        // Left-pads to whole bytes before grouping into nibbles, so "101" becomes "00000101" and
        // yields "05".
        while (bString.length() % 8 != 0) {
            bString = "0" + bString;
        }
        StringBuilder tmp = new StringBuilder();
        int iTmp;
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                // Weights each of the four characters 8, 4, 2, 1 from left to right, producing a
                // value from 0 to 15 that toHexString renders as one lowercase digit.
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }

    /**
     * 将码值转化为十六进制
     *
     * @param intCode  一连串的码值合集
     * @param realSize 需要的十六进制位数，结果不足时前面补零
     * @return 十六进制的数值字符串
     */
    public static String binaryInt2Hex(int[] intCode,
                                       final int realSize) {
        if (!CollectionUtil.isNotEmpty(intCode)) {
            return null;
        }
        // The array length must be a multiple of realSize*4. A realSize of 0 throws
        // ArithmeticException here.
        if (intCode.length % (realSize * 4) != 0) {
            return null;
        }
        StringBuilder bString = new StringBuilder();
        for (int code : intCode) {
            // Inserting at the front reverses the array, so the least-significant-bit-first layout
            // from hex2BinaryInt is read back most significant first.
            bString.insert(0, code);
        }

        StringBuilder tmp = new StringBuilder();
        int iTmp;
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        // Pads on the left to at least realSize digits; longer results are not trimmed.
        while (tmp.length() < realSize) {
            tmp.insert(0, "0");
        }
        return tmp.toString();
    }

    /**
     * 十进制->十六进制
     *
     * @param decimal 十进制的int整数
     * @return 十六进制字符串
     */
    public static String decimal2Hex(int decimal) {
        // Negative values come out as eight two's-complement digits, so -1 is "ffffffff". Example:
        // 10 gives "a", which is padded to "0a".
        String hex = Integer.toHexString(decimal);
        // 如果不是倍数部分补零
        while (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * 十进制->十六进制，并将位数补零到realSize的倍数
     *
     * @param decimal  十进制的int整数
     * @param realSize 结果位数的倍数
     * @return 十六进制字符串
     */
    public static String decimal2Hex(int decimal, final int realSize) {
        String hex = Integer.toHexString(decimal);
        // 如果不是倍数部分补零
        while (hex.length() % realSize != 0) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * 十进制->二进制
     *
     * @param decimal 十进制的int整数
     * @return 二进制字符串
     */
    public static String decimal2Binary(int decimal) {
        // Pads to an even bit count, so 5 gives "101" and then "0101".
        String bin = Integer.toBinaryString(decimal);
        // 如果不是倍数部分补零
        while (bin.length() % 2 != 0) {
            bin = "0" + bin;
        }
        return bin;
    }

    /**
     * hex2Str
     *
     * @param asciiHex 十六进制
     * @return 字符串
     */
    public static String asciiHex2Str(String asciiHex) {
        StringBuilder str = new StringBuilder();
        byte[] hs = hexToBytes(asciiHex);
        for (byte h : hs) {
            str.append((char) h);
        }
        return str.toString();
    }

    /**
     * 字符串->16进制
     *
     * @param str String类型
     * @return Hex String类型
     */
    public static String str2AsciiHex(String str) {
        // getBytes() uses the platform default charset, so only the byte form in that charset is
        // encoded. For example, "A" gives "41".
        return bytesToHexFun1(str.getBytes());
    }

    /**
     * 中文->16进制Unicode
     *
     * @param src 中文字符串
     * @return 十六进制Unicode
     */
    public static String chinese2UnicodeHex(String src) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            sb.append("\\u").append(Integer.toHexString(c));
        }
        // replaceAll takes a regex, and the pattern matches one backslash, so 'A' ends up as
        // "0xu41". unicodeHex2Chinese expects this marker.
        return sb.toString().replaceAll("\\\\", "0x");
    }


    /**
     * 十六进制Unicode->中文
     *
     * @param unicodeHex 十六进制Unicode
     * @return 中文字符串
     */
    public static String unicodeHex2Chinese(String unicodeHex) {
        unicodeHex = unicodeHex.replace("0x", "\\");
        StringBuilder sb = new StringBuilder();
        String[] hex = unicodeHex.split("\\\\u");
        // Starts at 1 because the split puts whatever precedes the first marker (an empty string
        // for this class's own output) at index 0.
        for (int i = 1; i < hex.length; i++) {
            sb.append((char) Integer.parseInt(hex[i], 16));
        }
        return sb.toString();
    }

    /**
     * 阶乘 比如阶乘4，为 4×3×2×1=24
     *
     * @param num  待求阶乘的数
     * @param time 阶乘的次数
     * @return 阶乘后的值
     */
    public static int factorial(int num, int time) {
        // 保存阶乘之后的结果
        int result = 1;

        // 每乘一次，乘数减一
        int count = 0;
        // 阶乘的次数就是该循环的循环次数
        while (count < time) {
            // Multiplies time falling factors, so (6, 2) gives 6×5=30. A time of 0 or less returns
            // 1, and int overflow wraps silently.
            result *= num;
            num -= 1;
            count++;
        }
        return result;
        // 比如要求，5的3次阶乘，就是5，4，3这三个数相乘啊。
    }

}
