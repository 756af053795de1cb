// Stand-in for the framework's SMTP mailer, through Jakarta Mail: a plain text mail to several recipients, with login and attached files (a comma-separated list) when given.
package com.adventnet.nms.smtp;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

public class SmtpMailer {

    private String server;
    private String from;
    private String[] to;
    private String subject;
    private String attachFile;
    private String user;
    private String password;
    private String port;

    public SmtpMailer(String server, String from, String to, String subject, String port) {
        this(server, from, new String[] {to}, subject, null, null, null, port);
    }

    public SmtpMailer(String server, String from, String[] to, String subject, String port) {
        this(server, from, to, subject, null, null, null, port);
    }

    public SmtpMailer(String server, String from, String[] to, String subject, String user, String password, String port) {
        this(server, from, to, subject, null, user, password, port);
    }

    public SmtpMailer(String server, String from, String[] to, String subject, String attachFile, String port) {
        this(server, from, to, subject, attachFile, null, null, port);
    }

    public SmtpMailer(String server, String from, String[] to, String subject, String attachFile, String user, String password, String port) {
        this.server = server;
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.attachFile = attachFile;
        this.user = user;
        this.password = password;
        this.port = port == null || port.trim().length() == 0 ? "25" : port.trim();
    }

    public void sendMessage(String body) throws IOException {
        sendMessage(body, null);
    }

    /** Sends the mail; the ticket fields (ticket...) of headers (may be null) go with it as X- headers, not the login or server settings. */
    public void sendMessage(String body, Properties headers) throws IOException {
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", server);
        props.setProperty("mail.smtp.port", port);
        props.setProperty("mail.smtp.auth", String.valueOf(user != null));
        props.setProperty("mail.smtp.connectiontimeout", "30000");
        props.setProperty("mail.smtp.timeout", "30000");
        try {
            MimeMessage msg = new MimeMessage(Session.getInstance(props));
            msg.setFrom(new InternetAddress(from));
            for (int i = 0; i < to.length; i++) {
                msg.addRecipient(Message.RecipientType.TO, new InternetAddress(to[i].trim()));
            }
            msg.setSubject(subject);
            if (headers != null) {
                for (Enumeration e = headers.propertyNames(); e.hasMoreElements();) {
                    String key = (String) e.nextElement();
                    if (key.startsWith("ticket")) {
                        msg.addHeader("X-" + key, headers.getProperty(key));
                    }
                }
            }
            if (attachFile == null) {
                msg.setText(body);
            } else {
                MimeBodyPart text = new MimeBodyPart();
                text.setText(body);
                MimeMultipart parts = new MimeMultipart(text);
                String[] files = attachFile.split(",");
                for (int i = 0; i < files.length; i++) {
                    MimeBodyPart file = new MimeBodyPart();
                    file.attachFile(new File(files[i].trim()));
                    parts.addBodyPart(file);
                }
                msg.setContent(parts);
            }
            if (user != null) {
                Transport.send(msg, user, password);
            } else {
                Transport.send(msg);
            }
        } catch (MessagingException e) {
            throw new IOException("Cannot send the mail through " + server + ":" + port + ": " + e.getMessage(), e);
        }
    }

    public void close() {
    }
}
