/*
 * Sends one SMTP message built from a MailMsg: sendMail sets up the session and connection, then
 * asks createMailContent for the MIME message and sends it to all its recipients. Recipients and
 * CC arrive as comma-separated strings and the body as HTML, with at most one file attached.
 */
package ms.core.tool;

import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ms.core.support.MailMsg;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MailTool {

	private static Logger logger = LogManager.getLogger(MailTool.class);

	/**
	 * Returns true only after sendMessage succeeds; a failed connect, a null message or a send
	 * error gives false. The finally closes the transport even when sending fails. The sender
	 * address doubles as the login user.
	 */
	public static boolean sendMail(MailMsg mail) {

		boolean ret = false;

		try {

			Properties props = new Properties();
			props.put("mail.smtp.host", mail.getHost());
			props.put("mail.smtp.connectiontimeout", mail.getConnectTimeout());
			props.put("mail.smtp.timeout", mail.getSendTimeout());
			props.put("mail.transport.protocol", "smtp");
			props.put("mail.smtp.auth", mail.getAuth());
			props.put("mail.smtp.port", mail.getPort());
			Session session = Session.getInstance(props, null);
			Transport ts = session.getTransport();
			try {
				ts.connect(mail.getHost(), mail.getSender(), mail.getPassword());
				Message msg = createMailContent(session, mail);
				if (msg != null) {
					ts.sendMessage(msg, msg.getAllRecipients());
					ret = true;
				}
			} finally {
				ts.close();
			}
			ts = null;

		} catch (Exception e) {
			MailTool.logger.error(e, e);
			ret = false;
		}

		return ret;

	}

	/**
	 * Any build failure, such as a malformed address, is logged and gives null, which sendMail
	 * treats as nothing to send. The attachment is added only when SysTool.fileExists returns 1,
	 * and saveChanges updates headers before sending.
	 */
	private static MimeMessage createMailContent(Session session, MailMsg mail) {

		MimeMessage message = new MimeMessage(session);

		try {
			message.setFrom(new InternetAddress(mail.getSender()));
			List<String> recs = StrTool.spilitString(mail.getReceiver(), ",");
			for (String rec : recs) {
				message.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(rec));
			}

			// Set CC: header field of the header.
			if (!StrTool.isBlankStr(mail.getCC())) {
				List<String> ccs = StrTool.spilitString(mail.getCC(), ",");
				for (String cc : ccs) {
					message.addRecipient(javax.mail.Message.RecipientType.CC, new InternetAddress(cc));
				}
			}

			// mail subject
			message.setSubject(mail.getSubject());
			MimeBodyPart text = new MimeBodyPart();
			text.setContent(mail.getMessage(), "text/html;charset=UTF-8");

			MimeMultipart mp = new MimeMultipart();
			mp.addBodyPart(text);

			if (SysTool.fileExists(mail.getAttachment()) == 1) {
				MimeBodyPart attach = new MimeBodyPart();
				DataHandler dh = new DataHandler(new FileDataSource(mail.getAttachment()));
				attach.setDataHandler(dh);
				attach.setFileName(dh.getName());
				mp.addBodyPart(attach);
			}

			mp.setSubType("mixed");
			message.setContent(mp);
			message.saveChanges();

			return message;

		} catch (Exception e) {
			MailTool.logger.error(e, e);
		}
		return null;
	}
}
