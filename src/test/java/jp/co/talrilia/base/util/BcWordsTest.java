/*
 * Checks that the word tables follow the JVM default locale or an explicit language code. It also
 * checks that message placeholders are filled in a single pass, and that BcInputValidator appends
 * a localized message only for each failed check. Tests change Locale.getDefault, so it is saved
 * before and restored after every test.
 */
package jp.co.talrilia.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.co.talrilia.module.xsys.common.XsysWords;

/**
 * 言語の切替（ロケールと言語コード）、メッセージの埋め込み、入力チェックのメッセージ。
 */
class BcWordsTest {

	private Locale saved;

	@BeforeEach
	void saveLocale() {
		this.saved = Locale.getDefault();
	}

	@AfterEach
	void restoreLocale() {
		// Restoring the locale keeps a changed default from affecting later tests in the same JVM.
		Locale.setDefault(this.saved);
	}

	@Test
	void wordsFollowLocaleAndLanguageCode() {
		Locale.setDefault(Locale.JAPAN);
		// The Japan locale maps to ISO 639 Japanese, and getInstance() with no argument then
		// returns Japanese words, including XsysWords.
		assertSame(BcISO.ISO_639.Japanese, BcLocaleUtil.getIso639());
		assertEquals("エラー", BcWords.getInstance().error);
		assertEquals("ホスト名", BcWords.getInstance().hostName.toPlain());
		assertEquals("運営組織", XsysWords.getInstance().about);

		Locale.setDefault(Locale.FRANCE);
		// The France locale maps to English, as the English words below confirm.
		assertSame(BcISO.ISO_639.English, BcLocaleUtil.getIso639());
		assertEquals("Error", BcWords.getInstance().error);
		assertEquals("Host name", BcWords.getInstance().hostName.toPlain());
		assertEquals("About", XsysWords.getInstance().about);

		// the code written by the language menu, matched without case
		assertSame(BcWords.getInstance("ja"), BcWords.getInstance("JA"));
		assertEquals(BcISO.ISO_639.Japanese, BcWords.getInstance("ja").getIso639());
		// A null code is accepted; with the default locale now France, it yields the English word.
		assertEquals("Warning", BcWords.getInstance(null).warning);
	}

	@Test
	void placeholdersAreFilled() {
		BcMessageCreator creator = BcMessageCreator.getInstance();
		// one pass: a {0} inside a value stays, and a {n} without a value stays
		assertEquals("b a {0} {2}", creator.bindMessage("{1} {0} {2}", "a {0}", "b"));
		// "$1" in an argument is inserted literally, not read as a regex group reference.
		assertEquals("x$1 does not exist.", BcWords.getInstance("en").$_does_not_exists("x$1"));
		assertEquals("'a.txt'は既に存在します。", BcWords.getInstance("ja").$_exists("'a.txt'"));
		// List items are joined with "\n".
		assertEquals("a\nb", creator.createMessage(List.of("a", "b")));
	}

	@Test
	void validatorAddsMessages() throws Exception {
		// An English default locale makes the messages comparable to fixed English strings.
		Locale.setDefault(Locale.ENGLISH);
		BcInputValidator validator = BcInputValidator.getInstance();
		List<String> errors = new ArrayList<>();

		// The non-blank "localhost" adds nothing, while the whitespace-only " " counts as missing.
		validator.notNullable("Host name", "localhost", errors);
		validator.notNullable("Host name", " ", errors);
		// An empty path adds "is required", and a missing path adds a message quoting the path. An
		// existing file adds nothing, and so does an existing directory checked with false.
		validator.fileRequired("", "File1", errors, true);
		validator.fileRequired("/no/such/file.csv", "File2", errors, true);
		File file = File.createTempFile("bcwords", ".csv");
		file.deleteOnExit();
		validator.fileRequired(file.getPath(), "File3", errors, true);
		validator.fileRequired(Files.createTempDirectory("bcwords").toString(), "Dir", errors, false);
		// With nothing ticked and a minimum of 1, the names are listed joined by ", ". One tick
		// adds nothing, and the count form with 0 against 1L adds a message.
		validator.select_$_or_more_$(new String[] { "Table", "View" }, new boolean[] { false, false }, 1, errors);
		validator.select_$_or_more_$(new String[] { "Table", "View" }, new boolean[] { false, true }, 1, errors);
		validator.select_$_or_more_$(new String[] { "Data source" }, 0, 1L, errors);

		assertEquals(List.of( //
				"Host name is required.", //
				"File1 is required.", //
				"File2 '/no/such/file.csv' does not exist.", //
				"Select 1 or more of Table, View.", //
				"Select 1 or more of Data source."), errors);
	}
}
