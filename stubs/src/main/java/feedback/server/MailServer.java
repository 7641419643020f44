// Stand-in for the feedback mail server: a small SMTP server on this machine (EHLO, AUTH PLAIN and
// LOGIN, MAIL, RCPT, DATA, QUIT) with one sender account. It keeps each mail it accepts as its raw
// text. The app's MAIL_SERVER meta-data ("host:port") points FeedbackActivity at it.
package feedback.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class MailServer {
    public static final List<String> received = new ArrayList<>();
    static ServerSocket socket;
    static String user, password;

    public static synchronized void start(int port, String account, String accountPassword) throws IOException {
        if (socket != null) {
            return;
        }
        user = account;
        password = accountPassword;
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        socket = server;
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    session(client);
                } catch (IOException e) {
                    // closed by stop() or by the client
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized void stop() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    static String decode(String b64) {
        return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
    }

    static void session(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(client.getOutputStream(), true);
        out.print("220 localhost stand-in SMTP\r\n");
        out.flush();
        boolean authed = false, from = false, to = false;
        String line;
        while ((line = in.readLine()) != null) {
            String cmd = line.toUpperCase();
            String reply;
            if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) {
                reply = "250-localhost\r\n250 AUTH PLAIN LOGIN";
            } else if (cmd.startsWith("AUTH PLAIN")) {
                String[] parts = decode(line.length() > 11 ? line.substring(11) : in.readLine()).split("\u0000");
                authed = parts.length == 3 && parts[1].equals(user) && parts[2].equals(password);
                reply = authed ? "235 accepted" : "535 authentication failed";
            } else if (cmd.startsWith("AUTH LOGIN")) {
                out.print("334 VXNlcm5hbWU6\r\n");
                out.flush();
                String name = decode(in.readLine());
                out.print("334 UGFzc3dvcmQ6\r\n");
                out.flush();
                authed = name.equals(user) && decode(in.readLine()).equals(password);
                reply = authed ? "235 accepted" : "535 authentication failed";
            } else if (cmd.startsWith("MAIL FROM:")) {
                from = authed;
                reply = authed ? "250 ok" : "530 authentication required";
            } else if (cmd.startsWith("RCPT TO:")) {
                to = from;
                reply = from ? "250 ok" : "503 need MAIL first";
            } else if (cmd.equals("DATA")) {
                if (!to) {
                    reply = "503 need RCPT first";
                } else {
                    out.print("354 end with .\r\n");
                    out.flush();
                    StringBuilder mail = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        mail.append(line.startsWith("..") ? line.substring(1) : line).append("\n");
                    }
                    synchronized (received) {
                        received.add(mail.toString());
                    }
                    from = to = false;
                    reply = "250 queued";
                }
            } else if (cmd.equals("QUIT")) {
                out.print("221 bye\r\n");
                out.flush();
                return;
            } else if (cmd.equals("RSET") || cmd.equals("NOOP")) {
                from = to = false;
                reply = "250 ok";
            } else {
                reply = "502 not implemented";
            }
            out.print(reply + "\r\n");
            out.flush();
        }
    }
}
