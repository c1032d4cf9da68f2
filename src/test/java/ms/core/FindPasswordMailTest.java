package ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import ms.core.tool.JsonTool;
import ms.core.tool.SessionTool;
import ms.core.utils.SendMailUtils;
import ms.core.utils.SysParamUtils;

/** Find password by mail, against GreenMail on the mailHost and mailPort of the seed rows. */
public class FindPasswordMailTest extends WebTestBase {
	private GreenMail mail;

	@Before
	public void startMail() {
		// The host and port must match the seeded mailHost and mailPort parameters, or no mail
		// reaches this server.
		mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// Registers the sender account so that the server accepts the sender's login.
		mail.setUser("noreply@mail.example", "noreply@mail.example", "noreply");
		mail.start();
	}

	@After
	public void stopMail() {
		mail.stop();
	}

	/** Asks for the mail with the check code that the browser's session holds. */
	private static Answer sendMail(Browser b, String uname) throws Exception {
		// sysTime is called first so the browser has a session. Its check code is then read
		// straight from the server-side session instead of from an image.
		b.core("sysTime", null);
		String code = SessionTool.getCheckCode(b.sid());
		return b.core("sendFindPasswordMail", "{\"uname\":\"" + uname + "\",\"code\":\"" + code + "\"}");
	}

	@Test
	public void mailedCodeResetsThePassword() throws Exception {
		Browser admin = admin();
		String uname = unique("fp");
		String email = uname + "@mail.example";
		int id = newUser(admin, uname, "old12345");
		// The nick ends in $1 to check that the nick lands in the mail text literally. The address
		// is set so that a mail can be sent at all.
		admin.core("modUser", "{\"id\":" + id + ",\"nick\":\"" + uname + "$1\",\"email\":\"" + email + "\"}");
		Browser b = new Browser();
		Answer a = sendMail(b, uname);
		assertEquals(a.toString(), "S000", a.code());
		assertEquals(uname.substring(0, 1) + "****" + uname.substring(uname.length() - 1) + "@mail.example", a.data("email"));

		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals(email, got[0].getAllRecipients()[0].toString());
		assertEquals("pallas找回密码", got[0].getSubject());
		String body = ((Multipart) got[0].getContent()).getBodyPart(0).getContent().toString();
		// The greeting holds the nick, and no # is left, so every template tag was replaced.
		assertTrue(body, body.contains(uname + "$1，您好") && !body.contains("#"));
		// The link carries the numeric uid and a 32-character lowercase hex code.
		Matcher m = Pattern.compile("uid=(\\d+)&code=([0-9a-f]{32})").matcher(body);
		assertTrue(body, m.find());
		String uid = m.group(1), code = m.group(2);

		// Sending also wrote exactly one notify record for this receiver.
		Answer rec = admin.core("querySysNotifyRecord", "{\"receiver\":\"" + email + "\"}");
		assertEquals(1, JsonTool.getIntValue(rec.body, "rows", -1));
		// A code with an extra character is refused with S30F, and the exact code passes. Checking
		// does not use the code up, because the reset below still accepts it.
		assertEquals("S30F", b.core("checkRandCode", "{\"uid\":" + uid + ",\"code\":\"x" + code + "\"}").code());
		assertEquals("S000", b.core("checkRandCode", "{\"uid\":" + uid + ",\"code\":\"" + code + "\"}").code());
		// A wrong code is refused with S30F, which does not spend the right code either.
		assertEquals("S30F", b.core("resetPasswordEx", "{\"uid\":" + uid + ",\"code\":\"bad\",\"password\":\"new12345\"}").code());
		assertEquals("S000", b.core("resetPasswordEx", "{\"uid\":" + uid + ",\"code\":\"" + code + "\",\"password\":\"new12345\"}").code());
		// After the reset, only the new password logs in; the old one gets S303.
		assertEquals("S000", new Browser().login(uname, "new12345").code());
		assertEquals("S303", new Browser().login(uname, "old12345").code());
		// a changed mailPort is used by the next mail
		SysParamUtils port = new SysParamUtils();
		int portId = port.querySysParam("mailPort").getId();
		// Nothing listens on 3026, so the next send fails with S009. This shows that the changed
		// parameter is read for each mail.
		port.modSysParam(portId, "3026");
		try {
			assertEquals("S009", sendMail(b, uname).code());
		} finally {
			port.modSysParam(portId, "3025");
			port.dispose();
		}
	}

	@Test
	public void refusals() throws Exception {
		Browser admin = admin();
		Browser b = new Browser();
		b.core("sysTime", null);
		// # is not one of the check-code characters, so #### can never match and gets S004.
		// Leaving out the code gives S005.
		assertEquals("S004", b.core("sendFindPasswordMail", "{\"uname\":\"admin\",\"code\":\"####\"}").code());
		assertEquals("S005", b.core("sendFindPasswordMail", "{\"uname\":\"admin\"}").code());
		// An unknown user name is refused with S305.
		assertEquals("S305", sendMail(b, unique("none")).code());
		String noMail = unique("nm");
		admin.core("newUser", "{\"uname\":\"" + noMail + "\",\"password\":\"pass1234\"}");
		// A user created without an email is refused with S30G. None of these refusals sends a
		// mail.
		assertEquals("S30G", sendMail(b, noMail).code());
		assertEquals(0, mail.getReceivedMessages().length);
	}

	@Test
	public void mailServerDownOrSettingsIncomplete() throws Exception {
		Browser b = new Browser();
		mail.stop();
		// With the server stopped, the send gives S009, and the record below shows that the failed
		// attempt was still logged.
		assertEquals("S009", sendMail(b, "admin").code());
		Answer rec = admin().core("querySysNotifyRecord", "{\"receiver\":\"admin@mail.example\"}");
		assertEquals("发送失败", JsonTool.getArrayRowStrValue(rec.data(), 0, "stateName", null));
		mail.start();

		SysParamUtils utls = new SysParamUtils();
		int id = utls.querySysParam("mailHost").getId();
		// An empty mailHost makes the send stop with S008, which differs from the S009 of a failed
		// connection.
		utls.modSysParam(id, "");
		try {
			assertEquals("S008", sendMail(b, "admin").code());
		} finally {
			utls.modSysParam(id, "127.0.0.1");
			utls.dispose();
		}
	}

	@Test
	public void sendMailUtilsMainSendsToUserMailExample() throws Exception {
		SendMailUtils.main(new String[0]);
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("user@mail.example", got[0].getAllRecipients()[0].toString());
	}
}
