package jp.co.talrilia.module.wbfw.server;

import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import jp.co.talrilia.base.charset.BcCharsetNames;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.etc.model.EtcMail;
import jp.co.talrilia.mail.BcMailUtil;
import jp.co.talrilia.task.TskAbstractCallable;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * <b>メールヘルパー</b><br>
 * メール送信機能を提供します</p>
 * 
 */
public class XdtsMailHelper extends BcLoggableObject
{
	/** シングルトンインスタンス保持クラス */
	private static final class SingletonHolder
	{
		/**
		 * The holder class delays creating the singleton until getInstance is first called, and
		 * class initialization guarantees it is created once.
		 */
		private static final XdtsMailHelper instance = new XdtsMailHelper();
	}


	/**
	 * コンストラクタ<br>
	 * シングルトン設計のため、privateとする
	 */
	private XdtsMailHelper()
	{
		// One queue and one task object are shared by all callers; the queue is concurrent because
		// callers add while worker threads poll.
		this.mailQueue = new ConcurrentLinkedQueue<XdtsMailPack>();
		this.mailSendTask = new MailSendTask();
	}

	/**
	 * インスタンスを取得します.
	 *
	 * @return インスタンス
	 */
	public static XdtsMailHelper getInstance()
	{
		return SingletonHolder.instance;
	}


	/** メールキュー */
	private ConcurrentLinkedQueue<XdtsMailPack> mailQueue;

	/** メール送信タスク */
	private MailSendTask mailSendTask;

	/** 文字コードセット */
	public String charCode = BcCharsetNames.UTF_8.value;

	/** アクティブフラグ */
	public boolean active = true;


	/**
	 * 送信用メッセージを作成します.
	 *
	 * @param session セッション
	 * @param mail メール
	 * @return メッセージ
	 * @throws Exception 例外
	 */
	public MimeMessage createMessage(Session session, EtcMail mail) throws Exception
	{
		// Create a message
		MimeMessage mimeMessage = new MimeMessage(session);

		// Set the sent date
		mimeMessage.setSentDate(new Date());

		// The from address goes through the same encoding as the subject, using charCode.
		String fromAddress = BcMailUtil.encodeForSubject(mail.from, charCode);

		// Set the from address
		InternetAddress fromInternetAddress = null;
		// Without a display name the bare address is used; with one, the name is encoded as
		// ISO-2022-JP regardless of charCode.
		if(BcStringUtil.isEmpty(mail.personal))
		{
			fromInternetAddress = new InternetAddress(fromAddress);
		}
		else
		{
			fromInternetAddress = new InternetAddress(
					fromAddress, mail.personal, BcCharsetNames.ISO_2022_JP.value);
		}
		mimeMessage.setFrom(fromInternetAddress);

		// Set TO, CC, BCC recipients.

		mimeMessage.setRecipients(Message.RecipientType.TO, BcMailUtil.encodeForSubject(mail.to, charCode));

		// if 'cc' is not empty, then set CC recipeints.
		if(!BcStringUtil.isEmpty(mail.cc))
		{
			// CC and BCC are set only when non-empty, while TO is always set.
			Address[] ccAaddresses = InternetAddress.parse(
					BcMailUtil.encodeForSubject(mail.cc, charCode), BcMailUtil.isRFC822);
			mimeMessage.setRecipients(Message.RecipientType.CC, ccAaddresses);
		}

		// if 'bcc' is not empty, then set BCC recipeints.
		if(!BcStringUtil.isEmpty(mail.bcc))
		{
			Address[] bccAddresses = InternetAddress.parse(
					BcMailUtil.encodeForSubject(mail.bcc, charCode), BcMailUtil.isRFC822);
			mimeMessage.setRecipients(Message.RecipientType.BCC, bccAddresses);
		}

		String subject = BcMailUtil.encodeForSubject(mail.subject, charCode);
		// Set the Subject
		mimeMessage.setSubject(subject, charCode);

		// Set message Content
		BcMailUtil.setContent(mimeMessage, mail.content, charCode);

		// Attach fiels.
		BcMailUtil.fileAttach(mimeMessage, mail.fileCollection);

		// Set any other necessary headers
		mimeMessage.setHeader("User-Agent", "EXT-Mailer");

		return mimeMessage;
	}

	/**
	 * メッセージを送信します。
	 *
	 * @param smptProps プロパティ
	 * @param userName ユーザ名
	 * @param password パスワード
	 * @param mail メール
	 * @throws Exception 例外
	 */
	public void sendMessage(Properties smptProps, String userName, String password, EtcMail mail) throws Exception
	{
		// 非アクティブなら警告を出力して送信しない
		if(!active)
		{
			// An inactive helper drops the mail with only a warning; nothing is kept for a later
			// retry.
			getLogger().warning("sendMessage:active="+active);
			return;
		}

		getLogger().debug("userName="+userName);

		// Get a Session  for the outgoing SMTP
		XdtsMailAuthenticator mailAuthenticator = new XdtsMailAuthenticator(userName, password);
		// A new session and authenticator are built for each message, so each send uses its own
		// properties and credentials.
		Session session = Session.getInstance(smptProps, mailAuthenticator);
		getLogger().debug("session="+session);

		// Get a Message
		MimeMessage message = createMessage(session, mail);
		getLogger().debug("message="+message);

		// Get a Transport
		Transport transport = session.getTransport();

		getLogger().debug("transport="+transport);

		// Connect to this Transport without parameters
		transport.connect();

		getLogger().debug("transport connected.");

		// close runs in finally, so the connection is released whether or not the send fails; the
		// exception is rethrown unchanged.
		try
		{
			// Send
			transport.sendMessage(message, message.getAllRecipients());

			getLogger().debug("send mail complete.");

		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			// Close a Transport (release all resources)
			transport.close();
		}
	}

	/**
	 * 送信データをキューに追加します。
	 *
	 * @param smptProps プロパティ
	 * @param userName ユーザー名
	 * @param password パスワード
	 * @param mail メール
	 * @return 処理結果
	 * @throws Exception 例外
	 */
	public Future<Object> addMail(Properties smptProps, String userName, String password, EtcMail mail) throws Exception
	{
		XdtsMailPack mailPack = new XdtsMailPack();
		mailPack.smptProps = smptProps;
		mailPack.userName = userName;
		mailPack.password = password;
		mailPack.mail = mail;

		// キューにデータを追加
		mailQueue.add(mailPack);

		// Each call submits the shared task, and any run drains whatever is queued, so this future
		// may finish after sending other callers' mails, or none if another run took this one
		// first.
		ExecutorService executorService = Executors.newCachedThreadPool();
		Future<Object> future = executorService.submit(mailSendTask);


		// The future always yields null; send failures are only logged, never reported through it.
		return future;

	}

	/**
	 * 送信するかを設定します（メール配信の設定ファイルの enabled）.
	 *
	 * @param enabled 送信する場合 true
	 */
	public void setEnabled(boolean enabled)
	{
		this.active = enabled;
	}

	/**
	 * サイトの Web マスターへのメールをキューに追加します.<br>
	 * サイトに SMTP のホストと Web マスターの宛先が設定されていない場合は送りません.
	 *
	 * @param siteContext サイト
	 * @param subject 件名（サイトの件名の接頭辞を前に付ける）
	 * @param content 本文
	 * @return 処理結果、送らない場合 null
	 * @throws Exception 例外
	 */
	public Future<Object> addMailToWebMaster(WbsSiteContext siteContext, String subject, String content) throws Exception
	{
		if(siteContext == null || siteContext.smptProperties == null
				|| BcStringUtil.isEmpty(siteContext.smptProperties.getProperty(BcMailUtil.MailProperty.mail_smtp_host.key))
				|| BcStringUtil.isEmpty(siteContext.mailDestination))
		{
			getLogger().debug("addMailToWebMaster: mail is not set up. subject="+subject);
			return null;
		}
		EtcMail mail = new EtcMail();
		mail.from = siteContext.mailSenderAddress;
		mail.personal = siteContext.mailSenderPersonal;
		mail.to = siteContext.mailDestination;
		mail.subject = BcStringUtil.toNotNull(siteContext.mailSubjectPrefix) + subject;
		mail.content = content;
		return addMail(siteContext.smptProperties, siteContext.mailSenderUserName, siteContext.mailSenderPassword, mail);
	}

	/**
	 * <b>メール送信タスク</b><br>
	 * メールを送信します。
	 * 
	 */
	class MailSendTask extends TskAbstractCallable
	{
		/**
		 * コンストラクタ
		 */
		public MailSendTask()
		{
		}

		/**
		 * Polls until the queue is empty; a failed send is logged and the loop continues, so one
		 * bad mail does not stop the rest.
		 */
		@Override
		public Object taskProcess() throws Exception
		{
			XdtsMailPack mailPack;
			while(true)
			{
				// データを取り出し
				mailPack = mailQueue.poll();
				getLogger().info("poll:mailPack="+mailPack);
				if(mailPack == null)
				{
					break;
				}
				EtcMail mail = mailPack.mail;

				try
				{
					sendMessage(
							mailPack.smptProps, mailPack.userName, mailPack.password, mail);
				}
				catch(Exception ex)
				{
					getLogger().error(ex);
				}
			}
			return null;
		}
	}

}
