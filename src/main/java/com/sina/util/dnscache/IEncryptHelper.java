/*
 * Decrypts HTTP DNS transport data through an externally supplied implementation.
 */
package com.sina.util.dnscache;

/**
 * 解密接口，由外层实现，用于httpdns传输数据解密
 */
public interface IEncryptHelper {
    String decrypt(String encrypt);
}
