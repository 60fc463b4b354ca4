package jp.co.talrilia.json;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * JsonNode のツリーを深さ優先(親が先)でたどり、各ノードで accept を呼びます.
 * <p>
 * path は "$" から始まるパス(例: "$.list[0].name")、name はオブジェクトのメンバ名です.
 * 配列の要素の name は配列の name、ルートの name は "" です.
 */
public abstract class JsonNodeVisitor {

	/**
	 * ツリーをたどります.
	 *
	 * @param jsonNode ルート
	 * @throws Exception accept が投げた例外
	 */
	public void parse(JsonNode jsonNode) throws Exception {
		visit(jsonNode, "$", -1, "", null, null);
	}

	private void visit(JsonNode jsonNode, String path, int arrayIndex, String name, String parentName, JsonNode jsonNodeParent)
			throws Exception {
		accept(jsonNode, path, arrayIndex, name, parentName, jsonNodeParent);
		if (jsonNode.isObject()) {
			for (Map.Entry<String, JsonNode> field : jsonNode.properties()) {
				visit(field.getValue(), path + "." + field.getKey(), -1, field.getKey(), name, jsonNode);
			}
		} else if (jsonNode.isArray()) {
			for (int i = 0; i < jsonNode.size(); i++) {
				visit(jsonNode.get(i), path + "[" + i + "]", i, name, name, jsonNode);
			}
		}
	}

	/**
	 * ノードの訪問を受けます.
	 *
	 * @param jsonNode ノード
	 * @param path パス
	 * @param arrayIndex 配列の要素の場合はインデックス、それ以外は -1
	 * @param name ノードの名前
	 * @param parentName 親ノードの名前(ルートは null)
	 * @param jsonNodeParent 親ノード(ルートは null)
	 * @throws Exception Exception
	 */
	protected abstract void accept(JsonNode jsonNode, String path, int arrayIndex, String name, String parentName,
			JsonNode jsonNodeParent) throws Exception;
}
