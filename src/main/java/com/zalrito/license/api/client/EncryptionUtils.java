package com.zalrito.license.api.client;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class EncryptionUtils {
	private byte[] publicKeyBytes;
	private RSAPublicKey publicKey;

	public void setPublicKeyBytes(byte[] publicKeyBytes) {
		this.publicKeyBytes = publicKeyBytes;
	}

	/**
	 * Makes the RSA public key from the X.509 DER bytes set before.
	 */
	public void keyPairFromBytes() throws GeneralSecurityException {
		publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
	}

	/**
	 * Decrypts data longer than one RSA block, block by block, and joins the output.
	 *
	 * @param usePublicKey the data was encrypted with the private key and is decrypted with the public
	 *                     one, the only way this client decrypts
	 */
	public byte[] asymmetricDecryptLarge(byte[] data, boolean usePublicKey) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		int blockSize = (publicKey.getModulus().bitLength() + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.writeBytes(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return out.toByteArray();
	}
}
