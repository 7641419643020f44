/*
 * Carries the settings and content of one outgoing email: server hosts and ports, sender and
 * recipient, login, subject, body, attachment path and whether authentication is required. The
 * constructor fills in server defaults, callers fill the rest through the public fields or the
 * setters, and buildSessionProperties turns the sending side into JavaMail session properties.
 */
package app.util;

import java.util.Properties;

/**
 * 邮件信息类
 */
public class MailInfo {
    /** 发送邮件的服务器地址。 */
    public String sendHost;

    /** 发送邮件的服务器的端口。 */
    public int sendPort;

    /** 接收邮件的服务器地址。 */
    public String receiveHost;

    /** 接收邮件的服务器的端口。 */
    public int receivePort;

    /** 邮件发送者的地址。 */
    public String fromAddress;

    /** 邮件接收者的地址。 */
    public String toAddress;

    /** 邮件发送者用于登录服务器的用户名。 */
    public String userName;

    /** 邮件发送者用于登录服务器的密码。 */
    public String password;

    /** 邮件的标题。 */
    public String subject;

    /** 邮件的文本内容。 */
    public String content;

    /** 邮件的附件的文件名。 */
    public String attachFilePath;

    /** 邮件发送服务器是否需要身份验证。 */
    public boolean validate;

    /**
     * Leaves addresses, login, subject, content and attachment null until they are set.
     */
    public MailInfo() {
        sendHost = "smtp.mailserver.example";
        // 25 is the standard SMTP port and 143 the standard IMAP port; authentication is on by
        // default.
        sendPort = 25;
        receiveHost = "mail.receiver.example";
        receivePort = 143;
        validate = true;
    }

    public String getAttachFilePath() {
        return attachFilePath;
    }

    public String getContent() {
        return content;
    }

    /**
     * 获得邮件发送者的邮件地址。
     * @return 邮件发送者的邮件地址。
     */
    public String getFromAddress() {
        return fromAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isValidate() {
        return validate;
    }

    @Override
    public String toString() {
        // Every field is listed, under labels that differ from the field names, e.g. sendHost
        // appears as sendServerHost.
        return "EmailInformation{" +
                "sendServerHost='" + sendHost + '\'' +
                ", sendMailPort=" + sendPort +
                ", receiverMailHost='" + receiveHost + '\'' +
                ", ReceiverMailPort=" + receivePort +
                ", FromAddress='" + fromAddress + '\'' +
                ", ToAddress='" + toAddress + '\'' +
                ", UserName='" + userName + '\'' +
                ", Password='" + password + '\'' +
                ", Subject='" + subject + '\'' +
                ", Content='" + content + '\'' +
                ", AttachFilePath='" + attachFilePath + '\'' +
                ", validate=" + validate +
                '}';
    }

    public void setAttachFilePath(String attachFilePath) {
        this.attachFilePath = attachFilePath;
    }

    public void setContent(String textContent) {
        this.content = textContent;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获得邮件会话属性。
     * @return Properties 邮件会话对象。
     */
    public Properties buildSessionProperties() {
        Properties props = new Properties();
        // Only the send host, send port and validate flag are used; the receive host and port,
        // addresses and login are not put into the properties.
        props.put("mail.smtp.host", sendHost);
        props.put("mail.smtp.port", sendPort);
        // The flag is stored as the text "true" or "false" under the mail.smtp.auth key.
        props.put("mail.smtp.auth", validate ? "true" : "false");
        return props;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
