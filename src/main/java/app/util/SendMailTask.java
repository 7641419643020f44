package app.util;

import android.os.Handler;

import java.util.Date;
import java.util.Properties;

public class SendMailTask implements Runnable {
	public MailInfo mailInfo;
	public Handler handler;
	public LoginCredentials authenticator = null;
	public SendMailTask(MailInfo mailInfo, Handler handler) {
		this.mailInfo = mailInfo;
		this.handler = handler;
		System.out.println("println----->>>> "+mailInfo.toString());
	}
	@Override
	public void run() {
		Properties properties = mailInfo.buildSessionProperties();

		// Without validation the authenticator stays null and is passed as null.
		if (mailInfo.isValidate()) {
			authenticator = new LoginCredentials(
					mailInfo.getUserName(), mailInfo.getPassword());
		}

		j.c.x session = j.c.x.a(properties, authenticator);
        j.c.c0.k_2 mimeMsg = new j.c.c0.k_2(session);
        j.c.c0.l_2 multiPart = new j.c.c0.l_2();

        j.c.c0.j_2 html = new j.c.c0.j_2(); 
        j.c.c0.j_2 affix = new j.c.c0.j_2();

		// A header failure reports 0 here, and the body step below still runs.
		try {
			mimeMsg.d(mailInfo.getSubject());
			mimeMsg.a(new j.c.c0.f_2(mailInfo.getFromAddress()));
			mimeMsg.a(j.c.h_2.a.n,new j.c.c0.f_2(mailInfo.getToAddress()));
		} catch (j.c.i_2 e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}

        //添加附件
        String filePath = mailInfo.getAttachFilePath();
        // With an attachment, content and file go in as two parts of a multipart body. Without
        // one, content is set on the message directly.
        if(filePath!=null){
	        j.a.h_2 fds = new j.a.h_2(filePath);
	        try {
	            html.d(mailInfo.getContent());
	            affix.a(new j.a.d_2(fds));
	            affix.c(filePath);
	            multiPart.a(html);
	            multiPart.a(affix);
	            mimeMsg.a(multiPart);
	            mimeMsg.a(new Date());
	            j.a.j_2 mc = (j.a.j_2)j.a.a.a();
	            // Each string pairs a MIME type with a com.sun.mail handler class name.
	            mc.b("text/html;; x-Java-content-handler=com.sun.mail.handlers.text_html");
	            mc.b("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
	            mc.b("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
	            mc.b("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
	            mc.b("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
	            j.a.a.a(mc);

	            j.c.z.a(mimeMsg);
	            // The handler gets 1 only after a branch completes and 0 for each caught j.c.i_2.
	            // Other exceptions send nothing.
	            handler.sendEmptyMessage(1);
	        } catch (j.c.i_2 e) {
	        	handler.sendEmptyMessage(0);
	            e.printStackTrace();
	        }
        }else{
        	try {
				mimeMsg.e(mailInfo.getContent());
				j.c.z.a(mimeMsg);
				handler.sendEmptyMessage(1);
			} catch (j.c.i_2 e) {
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			}
        }
	}
	
}
