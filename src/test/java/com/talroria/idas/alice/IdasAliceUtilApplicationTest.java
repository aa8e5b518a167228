/*
 * Integration tests that boot the full Spring context. They run RedisUtil and the app's Redis
 * facades against a live Redis, and SendEmailService against a GreenMail SMTP server started
 * in-process for the whole class. Mail is sent asynchronously, so the tests wait on GreenMail's
 * inbox or poll captured console output instead of checking at once. Redis keys under "t:" are
 * deleted before use, so leftovers from earlier runs do not change results.
 */
package com.talroria.idas.alice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.OutputCaptureRule;
import org.springframework.test.context.junit4.SpringRunner;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.talroria.idas.alice.common.ems.SendEmailService;
import com.talroria.idas.alice.redis.facade.AppRedisFacade;
import com.talroria.idas.alice.redis.facade.AppUrlRedisFacade;
import com.talroria.idas.alice.tools.RedisUtil;

import redis.clients.jedis.exceptions.JedisDataException;

/** The Boot application against redis-server on 127.0.0.1:6379 and GreenMail on 127.0.0.1:25. */
@RunWith(SpringRunner.class)
@SpringBootTest
public class IdasAliceUtilApplicationTest {

    private static GreenMail smtp;

    /**
     * Captures stdout and stderr for each test, which is the only way the failing asynchronous
     * send can be seen.
     */
    @Rule
    public OutputCaptureRule output = new OutputCaptureRule();

    @Autowired
    private SendEmailService mail;

    @BeforeClass
    public static void startSmtp() {
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // Registers login alice@localhost with its password, so a send that authenticates with any
        // other password is refused.
        smtp.setUser("alice@localhost", "alice@localhost", "alice-secret");
    }

    @AfterClass
    public static void stopSmtp() {
        smtp.stop();
    }

    @Test
    public void contextStartsWithRedisInitialised() {
        assertTrue(RedisUtil.info("server").contains("redis_version"));
        assertTrue("sendMail must run asynchronously", AopUtils.isAopProxy(mail));
    }

    @Test
    public void redisCallsAndFacades() {
        // setNx returns 0 while the key exists and 1 once it has been deleted, which the two
        // checks below pin down.
        RedisUtil.delKey("t:str");
        RedisUtil.set("t:str", "v");
        assertEquals("v", RedisUtil.get("t:str"));
        assertEquals(0, RedisUtil.setNx("t:str", "w"));
        RedisUtil.delKey("t:str");
        assertEquals(1, RedisUtil.setNx("t:str", "w"));
        RedisUtil.delKey("t:hash");
        RedisUtil.setMapStr("t:hash", Collections.singletonMap("f", "1"));
        RedisUtil.hset("t:hash", "g", "2");
        assertEquals(2, RedisUtil.hlen("t:hash"));
        assertEquals("2", RedisUtil.hget("t:hash", "g"));
        RedisUtil.delKey("t:list");
        // rPush a,b and then lPush z gives [z, a, b]; rPop then takes "b" from the right end.
        RedisUtil.rPush("t:list", "a", "b");
        RedisUtil.lPush("t:list", "z");
        assertEquals(Arrays.asList("z", "a", "b"), RedisUtil.lRange("t:list", 0, -1));
        assertEquals("b", RedisUtil.rPop("t:list"));
        RedisUtil.delKey("t:set");
        RedisUtil.sAdd("t:set", "m");
        assertTrue(RedisUtil.sisMember("t:set", "m"));

        // AppRedisFacade stores under "IDAS_APP_ID:" plus the id, as the direct read below shows.
        // After del, get returns null.
        AppRedisFacade.set("42", "app");
        AppUrlRedisFacade.set("42", "url");
        assertEquals("app", RedisUtil.get("IDAS_APP_ID:42"));
        assertEquals("url", AppUrlRedisFacade.get("42"));
        AppRedisFacade.del("42");
        assertEquals(null, AppRedisFacade.get("42"));
    }

    @Test(timeout = 20000)
    public void failedRenamesGiveTheirConnectionsBack() {
        RedisUtil.delKey("t:none");
        // Renaming a missing key makes Redis answer with an error, raised as JedisDataException.
        // If a failed call kept its pooled connection, the ninth call would wait for a free one
        // and the 20-second timeout would fail the test.
        for (int i = 0; i < 9; i++) { // one more than redis.maxTotal
            try {
                RedisUtil.rename("t:none", "t:to");
                fail();
            } catch (JedisDataException expected) {
            }
        }
        // This last get also needs a pooled connection, so it shows the pool is still usable.
        assertEquals(null, RedisUtil.get("t:none"));
    }

    @Test
    public void mailIsDeliveredWithCc() throws Exception {
        // The arguments are to, cc, content and subject, as the checks below confirm. Delivery
        // runs asynchronously, hence the wait of up to 10 s.
        mail.sendMail("bob@localhost", "carol@localhost", "<b>hi</b>", "subject");
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals("subject", m.getSubject());
        assertEquals("carol@localhost", m.getRecipients(Message.RecipientType.CC)[0].toString());
    }

    @Test
    public void wrongPasswordTakesTheErrorPath() throws Exception {
        // Empties the shared inbox, so mail from another test cannot make the last assertion
        // wrong.
        smtp.purgeEmailFromAllMailboxes();
        // passwd is a static field read by the running bean. It is restored in finally so later
        // tests can still log in.
        String good = SendEmailService.passwd;
        SendEmailService.passwd = "wrong";
        try {
            mail.sendMail("bob@localhost", "", "x", "refused");
            // Polls for up to 100 × 100 ms = 10 s. This stays inside the try, so the password is
            // only restored after the async send has already failed with the wrong one.
            for (int i = 0; i < 100 && !output.toString().contains("email send has been failed"); i++) {
                Thread.sleep(100);
            }
        } finally {
            SendEmailService.passwd = good;
        }
        assertTrue(output.toString().contains("email send has been failed"));
        // No message may arrive within 500 ms, so the refused send delivered nothing.
        assertFalse(smtp.waitForIncomingEmail(500, 1));
    }
}
