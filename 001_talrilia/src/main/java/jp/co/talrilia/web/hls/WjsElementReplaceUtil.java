package jp.co.talrilia.web.hls;

import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.web.javascript.WbfJslUtil;

/**
 * 動画の枠を後から本物の要素に差し替えるスクリプト。
 * <ul>
 * <li>class "pre_element" の要素は data-html に HTML を（エンコードして）持つ。クリックでその HTML に置き換わる。</li>
 * <li>class "resourceStandy" の要素は data-entity_id を持ち、準備ができるまで進捗 URL を定期的に問い合わせる。
 * 応答 (JSON) の data に HTML があれば、その HTML に置き換わる。</li>
 * </ul>
 */
public class WjsElementReplaceUtil {

	private static final class SingletonHolder {
		private static final WjsElementReplaceUtil instance = new WjsElementReplaceUtil();
	}

	public static WjsElementReplaceUtil getInstance() {
		return SingletonHolder.instance;
	}

	/** 問い合わせの間隔（ミリ秒） */
	static final int pollInterval = 5000;

	/** pre_element をクリックで data-html の HTML に置き換えるスクリプト */
	public String getScript1() throws Exception {
		String script = """
				document.addEventListener('click', function(e) {
				  var el = e.target.closest ? e.target.closest('.pre_element') : null;
				  if (!el || !el.parentNode) return;
				  var t = document.createElement('textarea');
				  t.innerHTML = el.getAttribute('data-html') || '';
				  el.outerHTML = t.value;
				});""";
		return HtmlBuilder.getInstance().script(script);
	}

	/**
	 * resourceStandy の要素ごとに url + entity_id を問い合わせ、応答の data があればその HTML に置き換えるスクリプト。
	 * url は項目名と "=" で終わること。
	 */
	public String getScript2(String url) throws Exception {
		String script = """
				(function() {
				  var url = ${url};
				  function poll() {
				    var els = document.querySelectorAll('.resourceStandy[data-entity_id]');
				    if (els.length == 0) return;
				    els.forEach(function(el) {
				      fetch(url + encodeURIComponent(el.getAttribute('data-entity_id')), {credentials: 'same-origin'})
				        .then(function(r) { return r.json(); })
				        .then(function(p) { if (p && p.data && el.parentNode) el.outerHTML = p.data; })
				        .catch(function() {});
				    });
				    setTimeout(poll, ${interval});
				  }
				  setTimeout(poll, ${interval});
				})();""";
		script = script.replace("${url}", WbfJslUtil.toLiteral(url)).replace("${interval}", Integer.toString(pollInterval));
		return HtmlBuilder.getInstance().script(script);
	}
}
