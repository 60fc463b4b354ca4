/*
 * DOM helpers that parse XML files and streams, read and write child-element text and attributes,
 * and write documents to UTF-8 files. Parsing goes through a factory with external entities
 * disabled. The reading helpers that take a Node send a Document to its root element through
 * toParent, so name lookups start at the root's children. output writes the document itself or,
 * when indenting, a whitespace-stripped deep copy, leaving the caller's document unchanged.
 */
package jp.co.talrilia.base.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML (DOM) ユーティリティ.
 * <p>
 * Node を受け取るメソッドに Document を渡すと、ルート要素を渡したのと同じになる。
 */
public class BcXmlUtil {

	public static Document createDocument(File file) throws Exception {
		// Each call builds a new factory and builder, so calls share no parser state.
		return createDocumentBuilderFactory().newDocumentBuilder().parse(file);
	}

	public static Document createDocument(InputStream is) throws Exception {
		return createDocumentBuilderFactory().newDocumentBuilder().parse(is);
	}

	/**
	 * 子ノードのうち、指定した種類 (Node.ELEMENT_NODE など) のものを返す.
	 */
	public static List<Node> getNodeList(Node node, short nodeType) {
		List<Node> list = new ArrayList<Node>();
		// Returns only direct children, in document order; with Node.ELEMENT_NODE, text and
		// comment nodes between elements are dropped.
		NodeList childNodes = toParent(node).getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			if (child.getNodeType() == nodeType) {
				list.add(child);
			}
		}
		return list;
	}

	/**
	 * 指定した名前の最初の子要素のテキストを返す. 子要素が無ければ null.
	 */
	public static String getTextValue(Node node, String name) {
		Element child = getChildElement(toParent(node), name);
		// Only the first child with that tag name counts; later ones with the same name are
		// ignored.
		return child == null ? null : getTextValue(child);
	}

	/**
	 * ノードのテキスト (前後の空白を除く) を返す.
	 */
	public static String getTextValue(Node node) {
		// getTextContent joins the text of all descendants, so text in nested elements is included
		// before trimming.
		return node.getTextContent().trim();
	}

	/**
	 * 属性値を返す. 属性が無ければ null.
	 */
	public static String getAttribute(Node node, String name) {
		// getAttributes is null for non-element nodes such as text or Document, so those give null
		// rather than failing.
		if (node.getAttributes() == null) {
			return null;
		}
		Node attribute = node.getAttributes().getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	/**
	 * 指定した名前の子要素のテキストを設定する. 子要素が無ければ末尾に作る.
	 */
	public static void setTextValue(Element element, String name, String value) {
		// This method takes an Element, so there is no root redirection; a Document's root must be
		// passed explicitly.
		Element child = getChildElement(element, name);
		if (child == null) {
			child = element.getOwnerDocument().createElement(name);
			element.appendChild(child);
		}
		// setTextContent replaces all existing children of the element, including nested elements,
		// with one text node.
		child.setTextContent(value);
	}

	/**
	 * ファイルに UTF-8 で書き出す.
	 *
	 * @param indent true なら字下げして書く
	 */
	public static void output(Document document, File file, boolean indent) throws Exception {
		Node source = document;
		if (indent) {
			// 読み込んだ文書にある要素間の空白を残したまま字下げすると、書くたびに空行が増えるため、
			// 空白だけのテキストノードを除いた複製を書く
			source = document.cloneNode(true);
			removeWhitespaceText(source);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
		if (indent) {
			// Indents four spaces per nesting level, set through a transformer-specific output
			// property.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		}
		// The file is created or truncated when the stream opens, before anything is transformed;
		// the stream closes even if transform throws.
		try (OutputStream os = new FileOutputStream(file)) {
			transformer.transform(new DOMSource(source), new StreamResult(os));
		}
	}

	private static DocumentBuilderFactory createDocumentBuilderFactory() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 外部エンティティを読み込まない
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory;
	}

	private static Node toParent(Node node) {
		// A Document maps to its root element; every other node, elements included, is returned as
		// given.
		return node instanceof Document ? ((Document) node).getDocumentElement() : node;
	}

	private static Element getChildElement(Node parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			// getNodeName includes any namespace prefix, so "x:item" does not match "item".
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
				return (Element) child;
			}
		}
		return null;
	}

	private static void removeWhitespaceText(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			// The next sibling is read before any removal, because a removed node is detached and
			// its getNextSibling would be null.
			Node next = child.getNextSibling();
			// Only whitespace-only text nodes are removed. CDATA has another node type and stays,
			// and every kept child is searched recursively.
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				removeWhitespaceText(child);
			}
			child = next;
		}
	}
}
