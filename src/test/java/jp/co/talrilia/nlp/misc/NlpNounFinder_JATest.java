package jp.co.talrilia.nlp.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.atilika.kuromoji.ipadic.Tokenizer;

import jp.co.talrilia.module.nufd.common.NufdCondition;
import jp.co.talrilia.module.nufd.common.NufdNounFinderCsv;
import jp.co.talrilia.nlp.model.NlpNoun;

/**
 * Noun finding on Kuromoji's own dictionary (inside its jar). The person-name dictionaries and the
 * OpenNLP models are not part of the build: the name finder stops where it loads them.
 */
class NlpNounFinder_JATest {

	@Test
	void findsNounsWithKuromoji() throws Exception {
		NlpNounFinder_JA finder = new NlpNounFinder_JA();
		finder.setTokenizer(new Tokenizer());
		finder.addModule(new NlpProperNounFinder());
		finder.addModule(new NlpCommonNounFinder());
		String src = "東日本大震災の後、申請書を出した。";
		List<NlpNoun> nouns = finder.find(src);

		// 東日本大震災: tokens joined into a name of the proper-noun list; 申請書: 申請 + the suffix 書
		assertEquals(List.of("東日本大震災", "申請書"), NlpUtil.toStringList(nouns));
		assertEquals(0, nouns.get(0).beginIndex);
		assertEquals(6, nouns.get(0).endIndex);
		assertEquals("申請書", src.substring(nouns.get(1).beginIndex, nouns.get(1).endIndex));
		assertEquals("シンセイショ", nouns.get(1).reading);
	}

	@Test
	void nameFinderStopsWithoutDictionaryOrModel() throws Exception {
		NufdCondition condition = new NufdCondition();
		condition.jp = true;
		// person_name_ja.dat is absent: getResourceAsStream gives null, and decoding it stops
		Exception ex = assertThrows(NullPointerException.class, () -> new NufdNounFinderCsv().setup(condition));
		assertEquals(NlpResourceUtil.class.getName() + ".decode", ex.getStackTrace()[1].getClassName() + "." + ex.getStackTrace()[1].getMethodName());

		condition.jp = false;
		condition.en = true;
		// en-token-1.5.bin is absent: OpenNLP refuses the null stream
		ex = assertThrows(NullPointerException.class, () -> new NufdNounFinderCsv().setup(condition));
		assertEquals("in must not be null", ex.getMessage());
	}
}
