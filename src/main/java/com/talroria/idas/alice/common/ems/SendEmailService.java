/*
 * Sends an HTML email asynchronously through an SMTP server that requires authentication. Spring
 * injects the sender address, password and server name through setters that store them in static
 * fields. sendMail reads those fields to build the session, the sender and the authenticator. It
 * wraps the body in a single MIME part, addresses one TO recipient and an optional CC recipient,
 * and logs any failure rather than throwing it.
 */
package com.talroria.idas.alice.common.ems;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Once send email, need provide the from email account and usrname & password.
 * and also get the smtp server address
 * */
@Component
public class SendEmailService {
	/**
	 * Static so the anonymous Authenticator and main can read them; every instance shares the
	 * values last written by any instance's setters.
	 */
	public static String fromEmail;
	public static String passwd;
	public static String smtpServer;

	@Value("${fromEmail}")
	public void setFromEmail(String fromemail) {
		SendEmailService.fromEmail = fromemail;
	}

	@Value("${passwd}")
	public void setPasswd(String pass) {
		SendEmailService.passwd = pass;
	}

	@Value("${smtpServer}")
	public void setSmtpServer(String smtpserver) {
		SendEmailService.smtpServer = smtpserver;
	}

	private static Logger log = LoggerFactory.getLogger(SendEmailService.class);

	/**
	 * Once send email, need provide to email account
	 * */
	@Async
	public void sendMail(String toEmail, String toEmailCC, String content, String sub) {
		// Runs on a Spring task executor only when called through the Spring-managed bean; a
		// direct call, as in main, runs on the caller's thread. It returns nothing, so callers
		// cannot tell whether the send succeeded.
		log.info("async email begin to send:toEmail:" + toEmail + ",subject" + sub);
		MimeMultipart multipart = new MimeMultipart();
		// The formatted time is only logged; nothing else uses it.
		SimpleDateFormat df = new SimpleDateFormat("hhmmsss");
		String filename = df.format(new Date());
		log.info(filename);
		MimeBodyPart mimeBodyPart = null;
		try {
			mimeBodyPart = new MimeBodyPart();
			mimeBodyPart.setContent(content, "text/html; charset=GB2312");
			multipart.addBodyPart(mimeBodyPart);
			// 1、创建定义整个应用程序所需的环境信息的 Session 对象
			Properties prop = new Properties();
			// smtpServer must have been injected before this runs. With auth set to true, the
			// Authenticator below supplies fromEmail and passwd to the server.
			prop.put("mail.smtp.host", smtpServer);
			prop.put("mail.smtp.auth", "true");
			// 2、创建带有认证信息的 Session
			Session session = Session.getInstance(prop, new Authenticator() {
				@Override
				public PasswordAuthentication getPasswordAuthentication() {
					// 指定发送邮件的邮箱和密码
					return new PasswordAuthentication(SendEmailService.fromEmail, SendEmailService.passwd);
				}
			});

			// 3、创建邮件：写文件
			// 创建邮件对象
			MimeMessage msg = new MimeMessage(session);
			// 设置主题
			msg.setSubject(sub);
			// 设置发件人
			msg.setFrom(new InternetAddress(fromEmail));
			// 设置收件人(对收件人分类，收件人共有以下几类)
			// TO 直接收邮件的人
			// CC 抄送，也会收到该邮件，所有的收件人均能看到抄送人(CC)
			// BCC 暗抄送，也会收到该邮件，单所有人不能看到暗抄送人(BCC)，出于保护用户隐私的考虑
			msg.setRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
			// A null or empty CC is skipped; otherwise exactly one CC address is set.
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(toEmailCC)) {
				msg.setRecipient(Message.RecipientType.CC, new InternetAddress(toEmailCC));
			}
			msg.setContent(multipart);
			// 4、发送邮件,发送所有收件人地址
			Transport.send(msg);
		} catch (MessagingException e) {
			// Errors are logged and printed but not rethrown, so the closing info line is logged
			// after a failure too.
			log.error("email send has been failed!!!!!!!");
			e.printStackTrace();
		} catch (Exception e) {
			log.error("email send has been failed!!!!!!!");
			e.printStackTrace();
		}
		log.info("email send finished!!");
	}

	public static void main(String[] args) {
		SendEmailService sendEmailService = new SendEmailService();
		sendEmailService.sendMail("recipient@mail.example", "", "123", "Account password reset");
	}
}
