/*
 * Turns text into an uppercase hex string with triple-DES in ECB mode without padding, and turns
 * such strings back into text. encrypt takes the UTF-8 bytes and zero-fills them to a multiple of
 * 8. It then encrypts them and puts the original byte count in front as two big-endian bytes
 * before hex encoding. decrypt reverses these steps and uses that count to cut off the fill. Each
 * direction builds one static Cipher on its first call and reuses it on later calls, and both
 * ciphers use the same class-level key bytes.
 */
package com.jalnerix.proposalhenganad;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptAssistance {
    private static final String Algorithm = "DESede/ECB/NOPADDING"; // 定义 加密算法,可用

    /**
     * Key material for triple-DES, 24 bytes long. Both the encrypt and decrypt ciphers are built
     * from it.
     */
    private static final byte[] keyBytes = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00 };// 密钥

    /**
     * Created on the first encrypt call and reused while it stays non-null.
     */
    private static Cipher encryptCipher = null;

    private static Cipher decryptCipher = null;

    /**
     * 二行制转字符串
     * @param byteArray
     *            加密后二行制;
     * @return String;
     */
    private static String bytes2Hex(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            // Java bytes are signed, so a negative value gets 256 added: -1 becomes 255 and prints
            // as ff. Values below 16 get a leading zero so every byte takes exactly two
            // characters; for example, 5 gives 05.
            int value = byteArray[i];
            if (value < 0) {
                value = byteArray[i] + 256;
            }
            if (value < 16) {// hex<16时,补0
                sb.append("0");
            }
            sb.append(Integer.toHexString(value)); // 对最低八位进行转换
        }
        // 全部大写.
        return sb.toString().toUpperCase();
    }

    /**
     * 将十六进制转换为二进数组
     * @param src
     *            String
     * @return byte[]
     */
    private static byte[] hex2Bytes(String src) {
        // Reads two characters per byte, so an odd trailing character is ignored. For example,
        // "FF" parses to 255, and the cast turns it into byte -1.
        byte[] byteArray = new byte[src.length() / 2];
        for (int i = 0; i < src.length() / 2; i++) {
            byteArray[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2),
                    16);
        }
        return byteArray;
    }

    /**
     * 通过DESede/ECB/NOPADDING 加密
     * @param src
     */
    public static String encrypt(String src) {
        if (encryptCipher == null) {

            try {
                SecretKey deskey = new SecretKeySpec(keyBytes, "DESede");
                encryptCipher = Cipher.getInstance(Algorithm);
                encryptCipher.init(Cipher.ENCRYPT_MODE, deskey);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (NoSuchPaddingException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                throw new RuntimeException(e);
            }

        }
        try {
            byte[] srcArray = src.getBytes("UTF-8");
            int n = srcArray.length % 8;//被8除的余数
            // Zero-fills to the next multiple of 8 because the cipher adds no padding. A length
            // that is already divisible by 8 still gains a whole 8-byte block. For "btop", the 4
            // bytes become 8.
            byte[] tmpArray = new byte[srcArray.length + 8 - n];
            // From here n holds the real byte count that goes into the header.
            n = srcArray.length;
            System.arraycopy(srcArray, 0, tmpArray, 0, srcArray.length);

            byte[] bArray = encryptCipher.doFinal(tmpArray);

            if (bArray == null || bArray.length == 0) {
                throw new RuntimeException("加密失败");
            }

            // The two leading bytes hold the original length so that decrypt can drop the zero
            // fill. For "btop" this gives 00 04, then 8 cipher bytes, for 20 hex characters in
            // all.
            byte[] rArray = new byte[bArray.length + 2];
            System.arraycopy(bArray, 0, rArray, 2, bArray.length);
            // 记录字节长度
            rArray[0] = (byte) ((n >> 8) & 0xff);
            rArray[1] = (byte) (n & 0xff);
            return bytes2Hex(rArray);
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 正向解密;
     *
     * @param src
     *            加密字符串;
     * @return String
     */
    public static String decrypt(String src) {
        if (decryptCipher == null) {
            try {
                SecretKey deskey = new SecretKeySpec(keyBytes, "DESede");

                decryptCipher = Cipher.getInstance(Algorithm);
                decryptCipher.init(Cipher.DECRYPT_MODE, deskey);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (NoSuchPaddingException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                throw new RuntimeException(e);
            }

        }
        try {
            byte[] srcArray = hex2Bytes(src);

            // 前两个字节为原文字节长度
            int len = 0;
            // Rebuilds the length from the two header bytes; for example, 00 04 gives 4. Masking
            // with 0xff stops sign extension on bytes above 127.
            len |= (srcArray[0] & 0xff) << 8;
            len |= srcArray[1] & 0xff;

            byte[] tmpArray = new byte[srcArray.length - 2];
            System.arraycopy(srcArray, 2, tmpArray, 0, srcArray.length - 2);

            byte[] bArray = decryptCipher.doFinal(tmpArray);
            if (bArray == null || bArray.length == 0) {
                throw new RuntimeException("解密失败");
            }

            // Keeps only the first len decrypted bytes, which discards the zero fill that encrypt
            // added.
            byte[] rArray = new byte[len];

            System.arraycopy(bArray, 0, rArray, 0, len);

            return new String(rArray, "UTF-8");

        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Round-trip demo that prints the text, its hex ciphertext and the decrypted result.
     */
    public static void main(String[] args) throws Exception {

        // 使用DESede/ECB/NOPADDING 加解密

        String src = "btop";

        System.out.println("1:" + src);

        String encryptStr = EncryptAssistance.encrypt(src);

        System.out.println("2:" + encryptStr);

        String decryptStr = EncryptAssistance.decrypt(encryptStr);

        System.out.println("3:" + decryptStr);

    }

}
