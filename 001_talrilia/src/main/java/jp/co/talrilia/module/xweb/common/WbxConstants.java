package jp.co.talrilia.module.xweb.common;

/**
 * Web 画面の定数.
 */
public class WbxConstants {

	/** 画面の状態を送るパラメータ名 */
	public enum Key1 {
		mode,
	}

	/** mode の値 */
	public enum Key2 {
		/** 実行ボタンで送った */
		submit,
	}

	/** クエリのパラメータ名 */
	public enum QueryParam {
		personId,
	}

	/** テンプレートのプレースホルダー（"${名前}"） */
	public enum PlaceHolder {
		/** head の title */
		headTitle,
		/** meta の description */
		metaDescription,
		/** サイト名 */
		siteName,
		/** 著作権表示 */
		copyright,
		/** head に足す要素 */
		headElement,
		/** head の style の中身 */
		headStyle,
		/** 本文 */
		content,
		/** 左のナビゲーション */
		leftNavi,
		/** body の終わりに足すスクリプト */
		bodyScript,
		;

		public final String value;

		private PlaceHolder() {
			this.value = "${" + name() + "}";
		}
	}

	/** 処理の進み具合の状態 */
	public enum ProgressStatus {
		OK(0),
		NG(1),
		Finished(2),
		;

		public final int id;

		private ProgressStatus(int id) {
			this.id = id;
		}
	}

	/** セッション・要求の属性（パラメータ）のキー */
	public enum SessionAttributeKey {
		/** トークン */
		token,
		/** ページ番号 */
		page,
		/** ログインしている人 */
		userPersonBasic,
		/** ログインしているアカウント */
		loginAccount,
	}

	/** サイトの機能（SitePropertyKey.function に EtcEnumStrUtil の要素で並べる） */
	public enum SiteFunction {
		dbTool,
		matching,
	}

	/** サイトのプロパティのキー */
	public enum SitePropertyKey {
		siteId,
		dataSourceName,
		homePath,
		theme,
		function,
		siteName,
		catchphrase,
		copyright,
		mailSenderUserName,
		mailSenderPassword,
		mailSenderAddress,
		mailSenderPersonal,
		mailDestination,
		mailSubjectPrefix,
		;

		/** 設定ファイル・データベースでのキー */
		public final String key;

		private SitePropertyKey() {
			this.key = name();
		}
	}

	/** トークンの種類 */
	public enum TokenType {
		/** 画面を開く（無ければ作る） */
		search,
		/** 画面から取得する（無ければ null） */
		get,
		/** 進み具合を取得する（無ければ null） */
		status,
	}

	/** 最小の HTML（テンプレートが使えない場合） */
	public static final String htmlTemplateSimple = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>"
			+ PlaceHolder.headTitle.value + "</title>\n</head>\n<body>\n<pre>" + PlaceHolder.content.value + "</pre>\n</body>\n</html>\n";

	private WbxConstants() {
	}
}
