/*
 * Queues outgoing mails and sends them by SMTP on background threads, with one JavaMail Session
 * per mail. addMail wraps the connection settings and the EtcMail in an XdtsMailPack and appends
 * it to the shared queue. It then submits the shared MailSendTask to a new cached thread pool.
 * That task drains the queue and calls sendMessage for each pack, which builds the MimeMessage
 * with createMessage and delivers it. Nothing is sent while active is false, and charCode is the
 * charset passed for the addresses, subject and body.
 */
package jp.co.talrilia.maildistributor;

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
import jp.co.talrilia.module.wbfw.server.XdtsMailAuthenticator;
import jp.co.talrilia.module.wbfw.server.XdtsMailPack;
import jp.co.talrilia.task.TskAbstractCallable;

public class MldbMailHelper extends BcLoggableObject{

    /**
     * Every MailSendTask run reads this queue. ConcurrentLinkedQueue.poll hands each pack to
     * exactly one poller, so runs that overlap never send the same pack twice.
     */
    private ConcurrentLinkedQueue<XdtsMailPack> mailQueue = new ConcurrentLinkedQueue<XdtsMailPack>();
    /**
     * The same task object is submitted on every addMail call, so several threads may run its
     * taskProcess at once over the same queue.
     */
    private MailSendTask mailSendTask;

    public String charCode = BcCharsetNames.UTF_8.value;
    /**
     * While this is false, sendMessage returns at once. Queued packs are still polled and logged,
     * but they are dropped without being sent and without an error.
     */
    public boolean active  = false;
    
    /**
     * The instance is created once, when getInstance first uses this holder class. The private
     * constructor leaves getInstance as the only way to get it.
     */
    private static final class SingletonHolder {
        private static final MldbMailHelper instance = new MldbMailHelper();
    }
    
    private MldbMailHelper() {
        mailSendTask = new MailSendTask();
    }
    
    public static MldbMailHelper getInstance() {
        return SingletonHolder.instance;
    }
    
    
    public MimeMessage createMessage( Session session, EtcMail mail ) throws Exception {
        MimeMessage message = new MimeMessage(session);

        //TODO 日付はなってるかはわからない
        message.setSentDate( new Date() );
        String from = BcMailUtil.encodeForSubject(mail.from, charCode);
        InternetAddress add = null;
        // Without a personal name, the address is the encoded from string alone. With one,
        // InternetAddress encodes the display name in ISO-2022-JP, whatever charCode is.
        if( BcStringUtil.isEmpty(mail.personal) ) {
            add = new InternetAddress(from);
        } else {
            add = new InternetAddress(from, mail.personal, BcCharsetNames.ISO_2022_JP.value );
        }
        message.setFrom(add);
        // The String overload of setRecipients parses the TO string as an address list, so it may
        // hold several comma-separated recipients.
        message.setRecipients(Message.RecipientType.TO, BcMailUtil.encodeForSubject(mail.to, charCode));
        
        // A null or empty cc or bcc is skipped and that header stays unset. Otherwise the string
        // is parsed with BcMailUtil.isRFC822 as the strictness flag.
        if( !BcStringUtil.isEmpty( mail.cc) ) {
            Address[] add1 = InternetAddress.parse( BcMailUtil.encodeForSubject(mail.cc, charCode), BcMailUtil.isRFC822);
            message.setRecipients(Message.RecipientType.CC, add1 );
        }
        if( !BcStringUtil.isEmpty( mail.bcc) ) {
            Address[] add2 = InternetAddress.parse( BcMailUtil.encodeForSubject(mail.bcc, charCode), BcMailUtil.isRFC822);
            message.setRecipients(Message.RecipientType.BCC, add2 );
        }
        
        //TODO 件名の切り取り処理
        //上限は60バイト半角スペースで切らないと化ける
        String subject = BcMailUtil.encodeForSubject(mail.subject, charCode);
        message.setSubject(subject, charCode);

        BcMailUtil.setContent(message, mail.content, charCode);

        BcMailUtil.fileAttach(message, mail.fileCollection);

        message.setHeader("User-Agent", "EXT-Mailer");
        
        return message;
    }

    public void sendMessage( Properties smptProps, String userName, String password, EtcMail mail) throws Exception {
        if( !active ) {
            return;
        }
        getLogger().debug(new StringBuilder("userName=").append(userName).toString());
        XdtsMailAuthenticator auth = new XdtsMailAuthenticator( userName, password );
        // Session.getInstance, unlike getDefaultInstance, gives each send its own Session bound to
        // these properties and credentials.
        Session session = Session.getInstance( smptProps, auth );
        getLogger().debug(new StringBuilder("session=").append(session).toString());
        MimeMessage message = createMessage(session, mail);
        getLogger().debug(new StringBuilder("message=").append(message).toString());
        
        // getTransport with no protocol argument picks the protocol from the
        // mail.transport.protocol property in smptProps.
        Transport transport = session.getTransport();
        getLogger().debug(new StringBuilder("transport=").append(transport).toString());
        transport.connect();
        getLogger().debug(new StringBuilder("transport connected.").toString());
        try {
            // getAllRecipients gathers the TO, CC and BCC addresses, so all of them are sent in
            // this one call. The finally block closes the transport whether or not the send
            // throws.
            transport.sendMessage(message, message.getAllRecipients());
            getLogger().debug(new StringBuilder("send mail complete.").toString());
        } catch (Exception e) {
            throw e;
        } finally {
            transport.close();
        }
    }

    /**
     * The returned Future belongs to a task that may also send mails queued by other calls, and it
     * completes with null once that task finds the queue empty. It does not report whether this
     * mail was sent, because send failures are only logged.
     */
    public Future<Object> addMail( Properties smptProps, String userName, String password, EtcMail mail ) throws Exception {
        XdtsMailPack mailPack = new XdtsMailPack();
        mailPack.smptProps = smptProps;
        mailPack.userName  = userName;
        mailPack.password  = password;
        mailPack.mail      = mail;
        
        mailQueue.add(mailPack);
        
        ExecutorService executorService = Executors.newCachedThreadPool();
        Future<Object> future = executorService.submit(mailSendTask);

        return future;
    }

    class MailSendTask extends TskAbstractCallable {

        @Override
        public Object taskProcess() throws Exception {
            // The loop runs until poll returns null. The null pack is still logged before the
            // break.
            while (true) {
                XdtsMailPack mailPack = mailQueue.poll();
                getLogger().info(new StringBuilder("poll:mailPack=").append(mailPack).toString());
                if( mailPack == null ) {
                    break;
                }
                EtcMail mail = mailPack.mail;
                // A failure on one mail is logged and the loop moves on to the next pack, so no
                // send exception ever reaches the Future.
                try {
                    sendMessage(mailPack.smptProps, mailPack.userName, mailPack.password, mail);
                } catch (Exception e) {
                    getLogger().error(e);
                }
            }
            return null;
        }
        
    }

}
