/*
 * Computes the MD5 digest of a string's default-charset bytes and renders it as uppercase
 * hexadecimal text.
 */
package com.galvonex.utils;

import java.security.MessageDigest;

public class Md5Utils {
	
	/**
	 * 计算一个字符串md5后的十六进制表示的字符串
	 */
	public static final String md5Hex(String str) {
		// A null input gives an empty string, while a failure inside the digest gives null, so
		// callers may see either.
		if (str == null)
            return "";
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };
        try {
          //1.获取对字符串的byte数组
            byte[] strTemp = str.getBytes();
            //2.获取 MD5 摘要实例
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            //3.数组被更新
            mdTemp.update(strTemp);
            //4.产生摘要 128位
            byte[] md = mdTemp.digest();
            int j = md.length;
            //5.创建长度为 j*2 的字符数组
            char str2[] = new char[j * 2];
            int k = 0;
            //将每个字节转换为两个十六进制字符
            for (int i = 0; i < j; i++) {
                //取高四位
                byte byte0 = md[i];
                // The byte is sign-extended to int before the shift, so the mask keeps only bits 4
                // to 7. For example, byte 0xA7 gives 'A' and then '7', and the 16-byte digest
                // becomes 32 characters.
                str2[k++] = hexDigits[byte0 >>> 4 & 0xf];
                //取低四位
                str2[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str2);
        } catch (Exception e) {
        	e.printStackTrace();
            return null;
        }
	}

}
