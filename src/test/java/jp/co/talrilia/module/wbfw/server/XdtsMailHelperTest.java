package jp.co.talrilia.module.wbfw.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jp.co.talrilia.module.xweb.web.XwebWebSetup;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * The webmaster mail as the site sends it: the site's mail_smtp_* and sender properties (XwebWebSetup.setPropertyMap),
 * queued by XdtsMailHelper and sent through SMTP to GreenMail on 127.0.0.1; with delivery disabled nothing is sent.
 */
class XdtsMailHelperTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());

	@AfterEach
	void enable() {
		XdtsMailHelper.getInstance().setEnabled(true);
	}

	WbsSiteContext site() throws Exception {
		Map<String, String> propertyMap = new HashMap<>();
		propertyMap.put("mail.smtp.host", "127.0.0.1");
		propertyMap.put("mail.smtp.port", Integer.toString(greenMail.getSmtp().getPort()));
		propertyMap.put("mailSenderAddress", "site@example.com");
		propertyMap.put("mailDestination", "webmaster@example.com");
		propertyMap.put("mailSubjectPrefix", "[Try Site] ");
		WbsSiteContext siteContext = new WbsSiteContext();
		new XwebWebSetup().setPropertyMap(siteContext, propertyMap);
		return siteContext;
	}

	@Test
	void queuedMailArrivesWithItsSubjectAndBody() throws Exception {
		XdtsMailHelper.getInstance().setEnabled(true);
		XdtsMailHelper.getInstance().addMailToWebMaster(site(), "Error", "例外が発生しました。\nNullPointerException").get(30, TimeUnit.SECONDS);

		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		MimeMessage message = greenMail.getReceivedMessages()[0];
		assertEquals("[Try Site] Error", message.getSubject());
		assertEquals("site@example.com", message.getFrom()[0].toString());
		assertEquals("webmaster@example.com", message.getAllRecipients()[0].toString());
		assertEquals("例外が発生しました。\nNullPointerException", message.getContent().toString().replace("\r\n", "\n").trim());
	}

	@Test
	void nothingIsSentWhenDeliveryIsDisabled() throws Exception {
		XdtsMailHelper.getInstance().setEnabled(false);
		XdtsMailHelper.getInstance().addMailToWebMaster(site(), "Error", "body").get(30, TimeUnit.SECONDS);

		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
