/*
 * Turns a URL parameter map into an opaque token and back. encryptMap serializes the map to JSON,
 * encrypts it with AES/GCM under a key generated once per process, and puts a fresh random IV in
 * front. decryptMap splits that IV off and reverses the steps.
 */
package jp.co.talrilia.module.wbfw.common;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.web.server.WbsUrlParameterMap;

/**
 * 画面の URL パラメータの暗号化.
 * <p>
 * パラメータのマップを JSON にして AES/GCM で暗号化し、URL に使える Base64 にする。鍵は起動ごとに作るので、
 * 暗号文はそのプロセスの中でだけ復号でき、改ざんされたものは復号で例外になる。
 */
public class WbsEncryptor {

	private static final WbsEncryptor instance = new WbsEncryptor();

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";

	/** GCM の IV の長さ（バイト） */
	private static final int IV_LENGTH = 12;

	/** GCM の認証タグの長さ（ビット） */
	private static final int TAG_LENGTH = 128;

	private final SecureRandom random = new SecureRandom();

	private final SecretKey secretKey;

	private WbsEncryptor() {
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(256, random);
			secretKey = keyGenerator.generateKey();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static WbsEncryptor getInstance() {
		return instance;
	}

	/**
	 * マップを暗号化する.
	 *
	 * @param map パラメータ
	 * @return 暗号文（URL 用の Base64）
	 * @throws Exception 例外
	 */
	public String encryptMap(WbsUrlParameterMap map) throws Exception {
		byte[] plain = JacksonUtil.getObjectMapper().writeValueAsBytes(map);
		byte[] iv = new byte[IV_LENGTH];
		// A new IV is needed on every call because GCM must not reuse an IV with the same key; it
		// also makes equal maps encrypt differently.
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH, iv));
		byte[] encrypted = cipher.doFinal(plain);
		ByteBuffer buffer = ByteBuffer.allocate(iv.length + encrypted.length);
		// The token is 12 IV bytes followed by the ciphertext with its 16-byte tag appended,
		// encoded without padding.
		buffer.put(iv).put(encrypted);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(buffer.array());
	}

	/**
	 * 暗号文を復号してマップに戻す.
	 *
	 * @param encryptStr 暗号文（encryptMap の結果）
	 * @return パラメータ
	 * @throws Exception 暗号文が壊れている・改ざんされている・別の鍵のものの場合
	 */
	public WbsUrlParameterMap decryptMap(String encryptStr) throws Exception {
		byte[] bytes = Base64.getUrlDecoder().decode(encryptStr);
		// Input no longer than the IV holds no ciphertext or tag, so it is rejected before the
		// cipher is set up. For example, 16 URL-safe characters decode to exactly 12 bytes and are
		// rejected.
		if (bytes.length <= IV_LENGTH) {
			throw new IllegalArgumentException("encryptStr is too short.");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The IV is taken from the first 12 bytes and only the rest is decrypted; a wrong tag
		// makes doFinal throw.
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH, bytes, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
		return JacksonUtil.getObjectMapper().readValue(plain, WbsUrlParameterMap.class);
	}
}
