package jp.co.talrilia.web.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import jp.co.talrilia.json.JacksonUtil;

/**
 * JavaScriptOjbectNotation通信のJsonパーサーの別途実装。
 */
public class HttpJacksonUtil {

    private HttpJacksonUtil() {
    }

    /**
     * URLエンコードされたデータを受信、デコードする。
     * @param httpReq
     * @return
     * @throws Exception
     */
    public static String getJsonText(final HttpServletRequest httpReq)
            throws Exception {
        String characterEncoding = httpReq.getCharacterEncoding();
        String requestStr = null;
        BufferedReader bufferedReader = new BufferedReader(
                httpReq.getReader());

        // Only the first line of the body is read; anything after a line break is ignored.
        requestStr = bufferedReader.readLine();

        // Decoded with the charset the request declares (UTF-8 if none), turning '+' into a space and %XX escapes
        // into characters.
        requestStr = requestStr == null ? null : URLDecoder.decode(requestStr,
                characterEncoding != null ? characterEncoding : "UTF-8");

        return requestStr;
    }

    /**
     * JSONデータをJsonNodeに変換します
     * @param httpReq
     * @return
     * @throws Exception
     */
    public static JsonNode getJsonNode(final HttpServletRequest httpReq)
            throws Exception {
        // This consumes the request reader, so the body can be parsed only once per request.
        String jsonText = getJsonText(httpReq);
        JsonNode jsonNode = JacksonUtil.getObjectMapper().readTree(
                jsonText);
        return jsonNode;
    }
}
