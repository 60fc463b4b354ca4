/*
 * Checks the HTML text produced by the HtmlBuilder singleton and by code built on it. Body text is
 * escaped only when the flag asks, and attribute values are always escaped. Nested tags must close
 * in the order callers open them, for both a hand-written box title and a WhcBuilder component
 * tree. The last test checks that the label-and-input builder's text area and select each carry
 * aria-describedby.
 */
package jp.co.talrilia.html.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jp.co.talrilia.html.component.WhcBuilder;
import jp.co.talrilia.html.component.WhcDiv;
import jp.co.talrilia.html.component.WhcTextField;
import jp.co.talrilia.html.component.WhcUtil;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil;
import jp.co.talrilia.module.xweb.common.XwebLabelAndInputBuilder;
import jp.co.talrilia.web.javascript.WbfJavaScript;
import jp.co.talrilia.web.javascript.WbfJslUtil;

/**
 * HtmlBuilder の規則: 本文は頼まれたときだけエスケープし、属性値は常にエスケープする。開いたタグは呼び出し元の並べ方どおりに閉じる。
 */
class HtmlBuilderTest {

	HtmlBuilder hb = HtmlBuilder.getInstance();

	@Test
	void textIsEscapedOnlyWhenAskedAndAttributeValuesAlways() {
		// true escapes <, > and &; false passes the markup through unchanged.
		assertEquals("<span>&lt;b&gt;A&amp;B&lt;/b&gt;</span>", hb.span("<b>A&B</b>", true));
		assertEquals("<span><b>A</b></span>", hb.span("<b>A</b>", false));
		// The second flag turns the newline into <br>, and the paragraph ends with a newline.
		assertEquals("<p>x<br>y</p>\n", hb.p("x\ny", true, true));

		HtmlGlobalAttribute ga = new HtmlGlobalAttribute();
		ga.title = "say \"hi\" <now>";
		// The data value is already encoded once by hb.encode, so attribute escaping encodes it
		// again and "&lt;" becomes "&amp;lt;".
		ga.dataAttributeCollection = List.of(new HtmlDataAttribute("html", hb.encode("<video src=\"a.m3u8\">", false)));
		List<HtmlTagAttribute> list = hb.toAttributeList(ga);
		// In the href, & becomes &amp; and ' becomes &#39;; the title's double quotes become
		// &quot;.
		assertEquals("<a href=\"list?a=1&amp;b=&#39;2&#39;\" target=\"_blank\" title=\"say &quot;hi&quot; &lt;now&gt;\""
				+ " data-html=\"&amp;lt;video src=&amp;quot;a.m3u8&amp;quot;&amp;gt;\">",
				hb.a_start(list, "list?a=1&b='2'", HtmlConstants.FrameTarget._blank.name()));

		// The script argument is attribute text: its value is escaped once by WbfJavaScript, not again by the builder.
		String input = hb.input(hb.toInputAttributeList("search", "q", "<x>", 60, -1, false, false, false, null, null, null, null),
				WbfJavaScript.onChange(WbfJslUtil.submit("form1")));
		// The script's quotes appear as &#39;, not &amp;#39;, so the builder did not escape the
		// script text again.
		assertEquals("<input type=\"search\" name=\"q\" value=\"&lt;x&gt;\" size=\"60\" onchange=\"document.forms[&#39;form1&#39;].submit();\">",
				input);
	}

	@Test
	void tagsCloseInTheOrderCallersOpenThem() throws Exception {
		// First-commit code: a box title opens two divs, writes an icon, a spacer and the escaped title, and closes both.
		assertEquals("<div class=\"extw_box_title\"><div class=\"extw_row\"><i></i><div class=\"extw_width_05rem\"></div>\n"
				+ "<span>A&lt;B</span></div>\n</div>\n",
				ExtwCssUtil.extw_box_title(hb, "A<B", "<i></i>"));

		// The nested component tree that XdsDataViewUtil builds for a search field: the input, then the outline divs inside.
		WhcTextField textField = new WhcTextField("v0-1", "a\"b", 20);
		textField.inputType = HtmlConstants.HtmlInputType.search;
		// Several class names passed to createDiv are joined with a space into class="f dense".
		WhcDiv div1 = WhcUtil.createDiv("f", "dense");
		div1.childList.add(textField);
		WhcDiv div2 = WhcUtil.createDiv("outline");
		div1.childList.add(div2);
		div2.childList.add(WhcUtil.createDiv("leading"));
		div2.childList.add(WhcUtil.createDiv("trailing"));
		// An option list plus a list id put a datalist right after the input, with the id matching
		// the list attribute.
		textField.optionList = new ArrayList<>(List.of("x"));
		textField.list = "v0-1-option";
		// In the expected text the value a"b is written as a&quot;b. Each closed div is followed
		// by a newline, and the extra final newline is part of the expected output.
		assertEquals("<div class=\"f dense\"><input type=\"search\" name=\"v0-1\" value=\"a&quot;b\" size=\"20\" list=\"v0-1-option\">"
				+ "<datalist id=\"v0-1-option\"><option value=\"x\"></datalist>\n"
				+ "<div class=\"outline\"><div class=\"leading\"></div>\n<div class=\"trailing\"></div>\n</div>\n</div>\n\n",
				new WhcBuilder(hb).createComponentHtml(div1, true).toString());
	}

	@Test
	void aTextAreaAndASelectOfTheLabelAndInputBuilderPointAtTheirHelperText() throws Exception {
		XwebLabelAndInputBuilder builder = new XwebLabelAndInputBuilder();
		// "help" is the helper text; only the presence of aria-describedby is checked, not its
		// value.
		String textArea = builder.createTextArea("memo", 40, 3, false, false, "Memo", "x", false, "help", null, null);
		// (?s) lets .* cross newlines, and [^>]* keeps the attribute match inside the opening tag.
		assertTrue(textArea.matches("(?s).*<textarea [^>]*aria-describedby=.*"), textArea);
		String select = builder.createSelect("kind", false, false, "Kind", "b", false, "help", null, null, new String[] { "a", "b" });
		assertTrue(select.matches("(?s).*<select [^>]*aria-describedby=.*"), select);
	}
}
