/*
 * Makes deep copies by writing an object with Java serialization into an in-memory byte array and
 * reading it back.
 */
package jp.co.talrilia.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * オブジェクトの複製(ディープコピー)です.
 */
public final class BcCloneUtil {

	private BcCloneUtil() {
	}

	/**
	 * シリアライズを通してオブジェクトを丸ごと複製します. 複製は元のオブジェクトと参照を共有しません.
	 *
	 * @param object 複製元(java.io.Serializable であること). null のときは null
	 * @return 複製
	 * @throws java.io.NotSerializableException シリアライズできないオブジェクトを含むとき
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createClone(T object) throws Exception {
		if (object == null) {
			return null;
		}
		// Try-with-resources closes the output stream before toByteArray, so buffered object data
		// is flushed first; a non-serializable object anywhere in the graph fails in writeObject.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
			oos.writeObject(object);
		}
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()))) {
			return (T) ois.readObject();
		}
	}
}
