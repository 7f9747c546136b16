/*
 * Computes the MD5 digest of a string's bytes and returns it as lowercase hex, either all 32
 * characters or a 16-character slice; main prints both for a sample string.
 */
package com.calvoza.utils.md5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static void main(String[] args) {
        String str = "test123";
        //16位的加密
        String md5_16 = Md5Utils.md5To16(str);
        System.out.println(md5_16);
        String md5_32 = Md5Utils.md5To32(str);
        System.out.println(md5_32);
    }


    /**
     * MD5加密(16位)
     *
     * @param resource 要加密的字符串
     * @return string 加密后的字符串
     */
    public static String md5To16(String resource) {

        // 得到一个信息摘要器
        StringBuffer buffer = new StringBuffer("");
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can give a different
            // digest where the default differs.
            digest.update(resource.getBytes());
            byte[] nums = digest.digest();

            int i;
            for (int offset = 0; offset < nums.length; offset++) {
                i = nums[offset];
                // Java bytes are signed; adding 256 maps -1 to 255 so it prints as "ff", and
                // values under 16 get a leading zero, so 10 becomes "0a" and every byte yields
                // exactly two characters.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buffer.append("0");

                buffer.append(Integer.toHexString(i));
            }
            // The 32-character hex string is cut to the characters from index 8 up to 24, its
            // middle 16.
            return buffer.toString().substring(8, 24);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        // Reached only when no MD5 provider exists, after the stack trace is printed.
        return null;
    }

    /**
     * MD5加密(32位)
     *
     * @param resource 要加密的字符串
     * @return string 加密后的字符串
     */
    public static String md5To32(String resource) {
        // 得到一个信息摘要器
        StringBuffer buffer = new StringBuffer("");
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(resource.getBytes());
            byte[] nums = digest.digest();

            int i;
            for (int offset = 0; offset < nums.length; offset++) {
                i = nums[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buffer.append("0");

                buffer.append(Integer.toHexString(i));
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
