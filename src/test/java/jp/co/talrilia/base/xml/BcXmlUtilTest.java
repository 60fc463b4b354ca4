package jp.co.talrilia.base.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * general.xml のような文書を BcXmlUtil で読み、書き換え、書き出す.
 */
class BcXmlUtilTest {

	@TempDir
	Path dir;

	@Test
	void readUpdateAndWriteGeneralConfig() throws Exception {
		File file = dir.resolve("general.xml").toFile();
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<general>\n"
				+ "    <langageCode> en </langageCode>\n    <entry key=\"k\">値</entry>\n</general>\n")
				.getBytes(StandardCharsets.UTF_8));
		Document doc = BcXmlUtil.createDocument(file);

		// A Document stands for its root element; only element children are listed.
		List<Node> nodes = BcXmlUtil.getNodeList(doc, Node.ELEMENT_NODE);
		assertEquals(List.of("langageCode", "entry"), nodes.stream().map(Node::getNodeName).collect(Collectors.toList()));
		assertEquals("en", BcXmlUtil.getTextValue(doc, "langageCode"));
		assertNull(BcXmlUtil.getTextValue(doc, "missing"));
		assertEquals("k", BcXmlUtil.getAttribute(nodes.get(1), "key"));
		assertEquals("値", BcXmlUtil.getTextValue(nodes.get(1)));

		// As XsysAbstractDesktopPane.setLangage does: an existing child is replaced, a missing one added.
		BcXmlUtil.setTextValue(doc.getDocumentElement(), "langageCode", "ja");
		BcXmlUtil.setTextValue(doc.getDocumentElement(), "theme", "dark");
		BcXmlUtil.output(doc, file, true);
		String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

		Document doc2 = BcXmlUtil.createDocument(file);
		assertEquals("ja", BcXmlUtil.getTextValue(doc2, "langageCode"));
		assertEquals("dark", BcXmlUtil.getTextValue(doc2, "theme"));
		assertEquals(3, BcXmlUtil.getNodeList(doc2, Node.ELEMENT_NODE).size());

		// Writing the re-read document again gives the same text: no blank lines pile up.
		BcXmlUtil.output(doc2, file, true);
		assertEquals(written, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
