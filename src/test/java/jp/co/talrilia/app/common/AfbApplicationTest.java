/*
 * Drives the shared AfbApplication singleton. setMainArguments parses -appDir, -runMode and
 * -configDir. The tests then check the directory getters, the expansion of directory aliases and
 * file aliases by toReal, and where updateGeneralConfig writes general.xml. Because the instance
 * is shared, every test sets its own arguments first, and the file alias map is cleared after each
 * test.
 */
package jp.co.talrilia.app.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AfbApplication: 起動引数(-appDir, -runMode, -configDir)、仮想パスの展開(toReal)、general.xml の更新.
 */
class AfbApplicationTest {

	@TempDir
	Path tmp;

	/**
	 * The instance is shared across tests, so state set by setMainArguments persists until the
	 * next call replaces it.
	 */
	private final AfbApplication app = AfbApplication.getInstance();

	@AfterEach
	void clearAliases() {
		// An alias left in the map, such as ${HOME_PAGE}, would otherwise change toReal results in
		// later tests.
		app.getFileAliasMap().clear();
	}

	/** 実パスが期待するファイルを指すか(正規化して比べる). */
	private static void assertPath(File expected, String actual) throws Exception {
		// Comparing canonical files makes "x/bin/lib/" equal "x/bin/lib" and resolves any symbolic
		// link in the temp path.
		assertEquals(expected.getCanonicalFile(), new File(actual).getCanonicalFile());
	}

	@Test
	void mainArgumentsSetDirectoriesRunModeAndConfigDir() throws Exception {
		File appDir = tmp.resolve("app").toFile();
		// With appDir = tmp/app, the expected log and temp directories are tmp/app/log and
		// tmp/app/temp, and common is the sibling tmp/common.
		String[] args = { "-appDir", appDir.getPath(), "-runMode", "3" };
		app.setMainArguments(args);
		assertArrayEquals(args, app.getMainArguments());
		assertEquals(appDir, app.getAppDirectry());
		assertPath(new File(appDir, "log"), app.getLogDir().getPath());
		assertPath(new File(appDir, "temp"), app.getTempDir().getPath());
		assertEquals(new File(tmp.toFile(), "common"), app.getCommonDirectry());
		assertEquals(3, app.getApplicationContext().runMode);
		// -configDir がなければ ${CONFIG_DIR} は ${APP}config/
		assertPath(new File(appDir, "config/general.xml"), app.toReal("${CONFIG_DIR}general.xml"));

		// -runMode がないか数値でなければ -1、-configDir は書いたとおりに入る
		app.setMainArguments(new String[] { "-appDir", appDir.getPath(), "-configDir", "/etc/conf/" });
		// The second call replaces the first call's settings completely, so runMode drops back to
		// -1 when no -runMode is given.
		assertEquals(-1, app.getApplicationContext().runMode);
		// The -configDir value is prefixed as written, so the trailing slash in "/etc/conf/" is
		// what yields "/etc/conf/general.xml".
		assertEquals("/etc/conf/general.xml", app.toReal("${CONFIG_DIR}general.xml"));
		app.setMainArguments(new String[] { "-appDir", appDir.getPath(), "-runMode", "x" });
		assertEquals(-1, app.getApplicationContext().runMode);
		// 相対の -appDir (README の "-appDir app") でも common は絶対パスにした親の隣
		app.setMainArguments(new String[] { "-appDir", "app" });
		// The relative "app" is resolved against the working directory before its parent is taken,
		// so common becomes <cwd>/common.
		assertEquals(new File(new File("app").getAbsoluteFile().getParentFile(), "common"), app.getCommonDirectry());
	}

	@Test
	void toRealExpandsDirectoryAliasesAndFileAliases() throws Exception {
		File appDir = tmp.toFile();
		app.setMainArguments(new String[] { "-appDir", appDir.getPath() });

		assertPath(new File(appDir, "bin/lib"), app.toReal("${APP}bin/lib/"));
		assertPath(new File(appDir, "data/main"), app.toReal("${DATA_DIR}main"));
		// The constant AfbConstants.DIR_data is expected to expand to the same directory as
		// ${DATA_DIR}.
		assertPath(new File(appDir, "data/x"), app.toReal(AfbConstants.DIR_data + "x"));
		assertPath(new File(appDir, "temp/work.txt"), app.toReal("${TEMP_DIR}work.txt"));
		// A path without an alias is returned unchanged and is not made absolute.
		assertEquals("relative/path.txt", app.toReal("relative/path.txt"));

		// ファイル別名は最後に置き換わる
		app.getFileAliasMap().put("${HOME_PAGE}", "index.html");
		// ${APP} expands to the directory and ${HOME_PAGE} to its file alias, giving
		// tmp/web/index.html.
		assertPath(new File(appDir, "web/index.html"), app.toReal("${APP}web/${HOME_PAGE}"));
	}

	@Test
	void updateGeneralConfigWritesAppConfigGeneralXml() throws Exception {
		File appDir = tmp.toFile();
		File configDir = new File(appDir, "config");
		// The config directory and an "en" general.xml must exist so the later read-back and
		// directory listing see the overwrite.
		configDir.mkdirs();
		File generalXml = new File(configDir, "general.xml");
		Files.writeString(generalXml.toPath(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><general><langageCode>en</langageCode></general>",
				StandardCharsets.UTF_8);
		// -configDir があっても書込み先は ${APP}config/general.xml
		app.setMainArguments(new String[] { "-appDir", appDir.getPath(), "-configDir", tmp.resolve("other/").toString() + "/" });

		// Builds an in-memory document with langageCode "ja" to replace the "en" on disk.
		Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = dom.createElement("general");
		Element langageCode = dom.createElement("langageCode");
		langageCode.setTextContent("ja");
		root.appendChild(langageCode);
		dom.appendChild(root);
		app.updateGeneralConfig(dom);

		// The very Document object passed in becomes the current general config.
		assertSame(dom, app.getGeneralConfig());
		Document saved = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(generalXml);
		// Reading the file back proves the write landed in ${APP}config/general.xml even though
		// -configDir pointed elsewhere; trim allows for indentation added by the writer.
		assertEquals("ja", saved.getElementsByTagName("langageCode").item(0).getTextContent().trim());
		// 一時ファイルは残らない
		assertArrayEquals(new String[] { "general.xml" }, configDir.list());
	}
}
