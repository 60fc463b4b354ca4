package jp.co.talrilia.module.wbs1.common;

/**
 * 会員サイト（wbs1）の定数.
 */
public class Wbs1Constants {

	/** 画面を開く目的（WbsUrlParam.mode に名前で入れる） */
	public enum OperationMode {
		/** 管理者として一覧・編集する */
		administrator,
		/** 利用者として一覧を見る */
		listForUser,
		/** 自分のプロフィールを編集する */
		userProfile,
	}

	/** 審査（判定）の状態 */
	public enum JudgementStatus {
		/** 申請中 */
		application(1, "申請中"),
		;

		/** ID（URL パラメータ・テーブルの値） */
		public final int id;

		/** 日本語の名前 */
		public final String nameJp;

		private JudgementStatus(int id, String nameJp) {
			this.id = id;
			this.nameJp = nameJp;
		}

		/**
		 * ID の状態を返す.
		 *
		 * @param id ID
		 * @return 状態
		 * @throws IllegalArgumentException 無い ID の場合
		 */
		public static JudgementStatus getById(int id) {
			for (JudgementStatus judgementStatus : values()) {
				if (judgementStatus.id == id) {
					return judgementStatus;
				}
			}
			throw new IllegalArgumentException("JudgementStatus id=" + id);
		}
	}

	/** 記事の種類 */
	public enum ArticleCategory {
		/** 記事 */
		article(1),
		/** 掲示板 */
		bulletinBoard(2),
		;

		/** ID（URL パラメータの値） */
		public final int id;

		private ArticleCategory(int id) {
			this.id = id;
		}
	}

	/** 記事の画面の URL パラメータ名 */
	public enum ArticleParam {
		articleCategoryId,
		articleId,
	}

	private Wbs1Constants() {
	}
}
