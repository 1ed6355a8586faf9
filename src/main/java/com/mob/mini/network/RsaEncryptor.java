package com.mob.mini.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;

public class RsaEncryptor {
	
	private int keySize;
	
	public RsaEncryptor(int keySize) {
		this.keySize = keySize;
	}
	
	/**
	 * Encrypts the specified plaintext using the specified public key.
	 * 
	 * @param cleartext the data to encrypt; must not be null
	 * @param publicExponent the {@code public exponent} to use;
	 *                       must not be null
	 * @param modulus the {@code modulus} to use; must not be null
	 * @return the encrypted chunks, each written with its length in front
	 */
	public byte[] encrypt(byte[] cleartext, BigInteger publicExponent, BigInteger modulus) throws Throwable {
		int keyLen = keySize / Byte.SIZE; 
		int chunkLen = keyLen - Byte.SIZE - 3;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(baos);
		int maxChunkLen;
		for (int index = 0; cleartext.length > index; index += maxChunkLen) {
			maxChunkLen = Math.min(cleartext.length - index, chunkLen);
			byte[] enced = encryptBlock(cleartext, index, maxChunkLen, publicExponent, modulus, keyLen);
			dataOut.writeInt(enced.length);
			dataOut.write(enced);
		}
		dataOut.close();
		return baos.toByteArray();
	}
	
	private byte[] encryptBlock(byte[] cleartext, int offset, int maxChunkLen, 
			BigInteger publicExponent, BigInteger modulus, int keyLen) throws Throwable {
		if (cleartext.length != maxChunkLen || offset != 0) {
			byte[] slice = new byte[maxChunkLen];
			System.arraycopy(cleartext, offset, slice, 0, maxChunkLen);
			cleartext = slice;
		}
		byte[] paded = pad(cleartext, keyLen);
		BigInteger bi = new BigInteger(paded);
		if (bi.compareTo(modulus) > 0) {
			throw new Throwable("the message must be smaller than the modulue");
		}
		return bi.modPow(publicExponent, modulus).toByteArray();
	}
	
	private byte[] pad(byte[] clearText, int keyLen) throws Throwable {
		if (clearText.length > keyLen - 1) {
			throw new Throwable("Message too large");
		}
		byte[] paded = new byte[keyLen];
		paded[0] = 0x01;
		int textLen = clearText.length;
		paded[1] = (byte) (textLen >> 24);
		paded[2] = (byte) (textLen >> 16);
		paded[3] = (byte) (textLen >> 8);
		paded[4] = (byte) textLen;
		System.arraycopy(clearText, 0, paded, keyLen - textLen, textLen);
		return paded;
	}
	
}
