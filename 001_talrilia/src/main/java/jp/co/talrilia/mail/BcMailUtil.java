package jp.co.talrilia.mail;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * JavaMail によるメール作成のユーティリティ.
 */
public final class BcMailUtil {

	/**
	 * アドレスを RFC822 どおりに厳密に解析するか(InternetAddress.parse の strict).
	 * 規格外のアドレス(携帯電話の連続ドットなど)も受け付けるため既定は false.
	 */
	public static boolean isRFC822 = false;

	private BcMailUtil() {
	}

	/**
	 * SMTP の JavaMail プロパティ.
	 */
	public enum MailProperty {
		/** SMTP サーバ. */
		mail_smtp_host("mail.smtp.host"),
		/** ポート. */
		mail_smtp_port("mail.smtp.port"),
		/** 認証するか. */
		mail_smtp_auth("mail.smtp.auth"),
		/** STARTTLS を使うか. */
		mail_smtp_starttls_enable("mail.smtp.starttls.enable"),
		/** SSL のプロトコル. */
		mail_smtp_ssl_protocols("mail.smtp.ssl.protocols"),
		/** 信頼するホスト. */
		mail_smtp_ssl_trust("mail.smtp.ssl.trust"),
		/** 読込みタイムアウト(ミリ秒). */
		mail_smtp_timeout("mail.smtp.timeout");

		/** プロパティキー. */
		public final String key;

		MailProperty(String key) {
			this.key = key;
		}
	}

	/**
	 * ヘッダ用に文字列を符号化します. ASCII だけの文字列はそのまま、それ以外は
	 * charset の B 符号化(=?charset?B?...?=)にします.
	 *
	 * @param text 文字列(null 可)
	 * @param charset 文字コード
	 * @return 符号化した文字列、null の場合は null
	 * @throws UnsupportedEncodingException 文字コードが使えない場合
	 */
	public static String encodeForSubject(String text, String charset) throws UnsupportedEncodingException {
		if (text == null) {
			return null;
		}
		return MimeUtility.encodeText(text, charset, "B");
	}

	/**
	 * 本文をテキストとして設定します.
	 *
	 * @param message メッセージ
	 * @param content 本文
	 * @param charset 文字コード
	 * @throws MessagingException MessagingException
	 */
	public static void setContent(MimeMessage message, String content, String charset) throws MessagingException {
		message.setText(content, charset);
	}

	/**
	 * ファイルを添付します. 設定済みの本文を先頭のパートとするマルチパートにします.
	 * ファイルが null または空の場合は何もしません.
	 *
	 * @param message メッセージ(本文は setContent で設定済み)
	 * @param fileCollection 添付ファイル
	 * @throws Exception Exception
	 */
	public static void fileAttach(MimeMessage message, Collection<File> fileCollection) throws Exception {
		if (fileCollection == null || fileCollection.isEmpty()) {
			return;
		}
		MimeMultipart multipart = new MimeMultipart();

		MimeBodyPart textPart = new MimeBodyPart();
		// 本文の内容と型(文字コードを含む)を引き継ぐ
		textPart.setDataHandler(message.getDataHandler());
		multipart.addBodyPart(textPart);

		for (File file : fileCollection) {
			MimeBodyPart filePart = new MimeBodyPart();
			filePart.attachFile(file);
			filePart.setFileName(MimeUtility.encodeText(file.getName()));
			multipart.addBodyPart(filePart);
		}
		message.setContent(multipart);
	}
}
