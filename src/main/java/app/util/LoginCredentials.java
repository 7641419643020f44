/*
 * Supplies a fixed user name and password to JavaMail whenever a session asks this authenticator
 * for credentials.
 */
package app.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 以用户名和密码提供登录认证
 */
public class LoginCredentials extends Authenticator {
    public String username = null;
    public String password = null;

    public LoginCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        // Reads the public fields on each call, so later changes to them apply.
        return  new PasswordAuthentication(username, password);
    }
}
