package jp.co.talrilia.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson の共有 ObjectMapper.
 */
public final class JacksonUtil {

	/**
	 * 共有インスタンス(ObjectMapper は設定後はスレッドセーフ). 保存済みの JSON に今のクラスにない項目があっても読めるよう、
	 * 未知の項目は無視します.
	 */
	private static final ObjectMapper objectMapper =
			new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private JacksonUtil() {
	}

	/**
	 * 共有の ObjectMapper を返します.
	 *
	 * @return ObjectMapper
	 */
	public static ObjectMapper getObjectMapper() {
		return objectMapper;
	}
}
