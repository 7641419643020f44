/*
 * Sends one email through JavaMail, built from a MailInfo, and reports to an Android Handler with
 * empty messages. run builds session properties and adds credentials when MailInfo asks for
 * validation. It then sets subject, sender and recipient. Next it sends either a plain-text
 * message or a multipart with a text part plus the attached file. Transport.send does network I/O,
 * so run must be called off the Android main thread.
 */
package app.util;

import android.os.Handler;

import java.util.Date;
import java.util.Properties;

public class SendMailTask implements Runnable {
	public MailInfo mailInfo;
	public Handler handler;
	/**
	 * Stays null when validation is off, so the Session is created without an authenticator.
	 */
	public LoginCredentials authenticator = null;
	public SendMailTask(MailInfo mailInfo, Handler handler) {
		this.mailInfo = mailInfo;
		this.handler = handler;
		// mailInfo is dereferenced here, so a null MailInfo throws from the constructor.
		System.out.println("println----->>>> "+mailInfo.toString());
	}
	@Override
	public void run() {
		Properties properties = mailInfo.buildSessionProperties();

		if (mailInfo.isValidate()) {
			authenticator = new LoginCredentials(
					mailInfo.getUserName(), mailInfo.getPassword());
		}

		javax.mail.Session session = javax.mail.Session.getInstance(properties, authenticator);
        javax.mail.internet.MimeMessage mimeMsg = new javax.mail.internet.MimeMessage(session);
        javax.mail.internet.MimeMultipart multiPart = new javax.mail.internet.MimeMultipart();

        javax.mail.internet.MimeBodyPart html = new javax.mail.internet.MimeBodyPart(); 
        javax.mail.internet.MimeBodyPart affix = new javax.mail.internet.MimeBodyPart();

		try {
			mimeMsg.setSubject(mailInfo.getSubject());
			mimeMsg.setFrom(new javax.mail.internet.InternetAddress(mailInfo.getFromAddress()));
			mimeMsg.setRecipient(javax.mail.Message.RecipientType.TO,new javax.mail.internet.InternetAddress(mailInfo.getToAddress()));
		} catch (javax.mail.MessagingException e) {
			// Execution continues after this, so the send below still runs and the handler can
			// receive a second message.
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}

        //添加附件
        String filePath = mailInfo.getAttachFilePath();
        // A null path sends the content as a plain-text body; otherwise the content and file
        // travel as two parts of one multipart.
        if(filePath!=null){
	        javax.activation.FileDataSource fds = new javax.activation.FileDataSource(filePath);
	        try {
	            html.setText(mailInfo.getContent());
	            affix.setDataHandler(new javax.activation.DataHandler(fds));
	            // The attachment name is the path exactly as passed, directories included.
	            affix.setFileName(filePath);
	            multiPart.addBodyPart(html);
	            multiPart.addBodyPart(affix);
	            mimeMsg.setContent(multiPart);
	            mimeMsg.setSentDate(new Date());
	            // The mailcap entries are added to the process-wide default CommandMap before
	            // sending, so the activation framework can find content handlers when the message
	            // is written. This is repeated on every send with an attachment.
	            javax.activation.MailcapCommandMap mc = (javax.activation.MailcapCommandMap)javax.activation.CommandMap.getDefaultCommandMap();
	            mc.addMailcap("text/html;; x-Java-content-handler=com.sun.mail.handlers.text_html");
	            mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
	            mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
	            mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
	            mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
	            javax.activation.CommandMap.setDefaultCommandMap(mc);

	            javax.mail.Transport.send(mimeMsg);
	            // The handler gets 1 only after a branch completes and 0 for each caught MessagingException.
	            // Other exceptions send nothing.
	            handler.sendEmptyMessage(1);
	        } catch (javax.mail.MessagingException e) {
	        	handler.sendEmptyMessage(0);
	            e.printStackTrace();
	        }
        }else{
        	try {
				// setText makes the body text/plain; no sent date is set in this branch.
				mimeMsg.setText(mailInfo.getContent());
				javax.mail.Transport.send(mimeMsg);
				handler.sendEmptyMessage(1);
			} catch (javax.mail.MessagingException e) {
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
        }
	}
	
}
