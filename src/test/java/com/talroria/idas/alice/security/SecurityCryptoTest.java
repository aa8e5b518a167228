/*
 * Checks the security package's cryptors, signers, key helpers, page-security tokens and stores,
 * mostly as round trips: encrypt then decrypt, sign then verify, write then read. The table-backed
 * store test first loads its table from a SQL resource into the loopback database. The CAP signer
 * test creates a keystore and certificate with the JDK's keytool and deletes them afterwards. The
 * bean and assertRefused helpers build the SecurityBeans that the page-security tests store and
 * then try to read back.
 */
package com.talroria.idas.alice.security;

import static org.junit.Assert.*;

import com.talroria.idas.alice.os.ibatis.LoopbackJndi;
import com.talroria.idas.alice.security.base.SecurityStoreable;
import com.talroria.idas.alice.security.bean.SecurityBean;
import com.talroria.idas.alice.security.crypt.AesCryptor;
import com.talroria.idas.alice.security.crypt.TripleDesCryptor;
import com.talroria.idas.alice.security.digitalsign.DefaultCAPSigner;
import com.talroria.idas.alice.security.digitalsign.HexUtils;
import com.talroria.idas.alice.security.exception.SecurityException;
import com.talroria.idas.alice.security.impl.DefaultStoreableImpl;
import com.talroria.idas.alice.security.impl.OracleStoreableImpl;
import com.talroria.idas.alice.security.impl.Security;
import com.talroria.idas.alice.security.util.CryptorUtils;
import com.talroria.idas.alice.security.util.CryptorUtils.Algrithom;
import com.talroria.idas.alice.security.util.KeyUtils;
import com.talroria.idas.alice.security.util.SecUtils;
import com.talroria.idas.alice.security.util.SecurityUtils;
import com.talroria.idas.alice.security.util.SignUtils;
import com.talroria.idas.alice.web.captcha.exception.CaptchaException;
import com.talroria.idas.alice.web.captcha.impl.CaptchaDefaultSecurityImpl;
import com.warrenstrange.googleauth.GoogleAuthenticator;

import java.io.File;
import java.security.interfaces.RSAPublicKey;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

public class SecurityCryptoTest {

    @Test
    public void cryptorsRoundTripAndDiffer() {
        // The non-ASCII characters make the round trips cover multi-byte text.
        String text = "账号 alice-01";
        String crypt = new AesCryptor("k").encrypt(text);
        String core = new com.talroria.idas.alice.core.security.AesCryptor("k").encrypt(text);
        // The two AesCryptor classes, given the same key, produce different ciphertext for the
        // same text.
        assertNotEquals(crypt, core);
        assertEquals(text, new AesCryptor().setKey("k").decrypt(crypt));
        assertEquals(text, new TripleDesCryptor("key-3des").decrypt(new TripleDesCryptor("key-3des").encrypt(text)));
        for (Algrithom a : Algrithom.values()) {
            String c = CryptorUtils.encrypt("key-a", text, a);
            assertEquals(text, CryptorUtils.decrypt("key-a", c, a));
            // Decrypting with the wrong key may throw or may return other text; either outcome
            // passes, and only getting the original text back fails.
            try {
                assertNotEquals(text, CryptorUtils.decrypt("key-b", c, a));
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void pageSecurityAndCaptchaCipher() throws Exception {
        // encode gets a 19-character key and decode only its first 16 characters. The round trip
        // shows that characters past the sixteenth don't change the result.
        String encrypted = new PageSecurityImpl().encode("1234", "0123456789abcdefXYZ");
        assertEquals("1234", new PageSecurityImpl().decode(encrypted, "0123456789abcdef"));
        CaptchaDefaultSecurityImpl byName = new CaptchaDefaultSecurityImpl();
        // One instance gets its key through the second parameter and the other directly as the
        // first. Decrypting one's output with the other shows both end up with the same key.
        byName.setParameters(new String[] {"", "CaptchaSecurityKey"});
        CaptchaDefaultSecurityImpl byKey = new CaptchaDefaultSecurityImpl();
        byKey.setParameters(new String[] {"CHANGE_ME_CAPTCHA_KEY"});
        assertEquals("x7Kp", byKey.decrypt(byName.encrypt("x7Kp")));
        try {
            // With no parameters, encrypt throws CaptchaException, and that exception carries no
            // replacement strings.
            new CaptchaDefaultSecurityImpl().encrypt("x7Kp");
            fail("no key");
        } catch (CaptchaException expected) {
            assertNull(expected.getReplaceStrs());
        }
    }

    @Test
    public void keysAndSignatures() {
        // Index 0 holds the public key and index 1 the private key, as the sign and verify calls
        // below show.
        String[] keys = KeyUtils.createKeyStrings(KeyUtils.Algorithm.DSA);
        String sig = SignUtils.sign("order=1", keys[1]);
        assertTrue(SignUtils.verify("order=1", keys[0], sig));
        assertFalse(SignUtils.verify("order=2", keys[0], sig));
        assertEquals("RSA", KeyUtils.getPublicKey(KeyUtils.createKeyStrings(KeyUtils.Algorithm.RSA)[0],
                KeyUtils.Algorithm.RSA).getAlgorithm());
        // RSA pairs from createKeyPair have a 2048-bit modulus.
        assertEquals(2048, ((RSAPublicKey) KeyUtils.createKeyPair(KeyUtils.Algorithm.RSA).getPublic()).getModulus().bitLength());
    }

    @Test
    public void secUtils() {
        // decrypt turns digest's output back into the input. getMd5 returns upper-case MD5 hex.
        // digest2 returns SHA-1 hex of the input wrapped in fixed characters on both sides.
        String d = SecUtils.digest("pwd-1");
        assertNotEquals("pwd-1", d);
        assertEquals("pwd-1", SecUtils.decrypt(d));
        assertEquals(DigestUtils.md5Hex("pwd-1").toUpperCase(), SecUtils.getMd5("pwd-1"));
        assertEquals(DigestUtils.sha1Hex("`!@#pwd-1,.`/"), SecUtils.digest2("pwd-1"));
    }

    @Test
    public void googleAuthenticator() {
        String secret = GoogleAuthenticatorUtil.generateSecretKey();
        int code = new GoogleAuthenticator().getTotpPassword(secret);
        assertTrue(GoogleAuthenticatorUtil.checkCode(secret, code));
        // (code + 1) % 1000000 keeps the wrong code within six digits, wrapping 999999 to 0. A
        // null code is refused as well.
        assertFalse(GoogleAuthenticatorUtil.checkCode(secret, (code + 1) % 1000000));
        assertFalse(GoogleAuthenticatorUtil.checkCode(secret, null));
        assertEquals("otpauth://totp/alice?secret=" + secret, GoogleAuthenticatorUtil.createGoogleAuthQrCode(secret, "alice"));
    }

    @Test
    public void hexUtils() {
        // Each byte becomes two upper-case hex digits: 0 gives 00, -1 (0xFF) gives FF, and 16
        // gives 10.
        assertEquals("00FF10", HexUtils.toHexString(new byte[] {0, -1, 16}));
        assertArrayEquals(new byte[] {0, -1, 16}, HexUtils.fromHexString("00FF10"));
        assertEquals("CAP", HexUtils.decode(HexUtils.encode("CAP")));
    }

    /** Test.main and DefaultCAPSigner with a keystore and certificate made by keytool at the paths Test names. */
    @Test
    public void capSignerSignsAndVerifies() throws Exception {
        File ks = new File("D:\\ydsc.keystore"), cer = new File("D:\\ydsc.cer");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        // keytool makes a 2048-bit RSA key pair in a JKS keystore and exports its certificate to
        // the paths Test reads. The finally block deletes both files even when a step fails.
        try {
            run(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "ydsc", "-dname", "CN=ydsc",
                    "-storetype", "JKS", "-keystore", ks.getPath(), "-storepass", "KEYSTORE_PASSWORD", "-keypass", "KEYSTORE_PASSWORD");
            run(keytool, "-exportcert", "-alias", "ydsc", "-keystore", ks.getPath(), "-storepass", "KEYSTORE_PASSWORD", "-file", cer.getPath());
            com.talroria.idas.alice.security.digitalsign.Test.main(new String[0]);
            DefaultCAPSigner signer = new DefaultCAPSigner("KEYSTORE_PASSWORD", "ydsc", ks.getPath(), cer.getPath());
            String signed = signer.signatureCAP("<CAPRoot><DigitalSign/><UserName>u1</UserName></CAPRoot>");
            // signatureCAP fills the empty DigitalSign element with upper-case hex and leaves the
            // rest of the XML unchanged. Changing the user name afterwards makes verifyCAP fail.
            assertTrue(signed, signed.matches("<CAPRoot><DigitalSign>[0-9A-F]+</DigitalSign><UserName>u1</UserName></CAPRoot>"));
            assertTrue(signer.verifyCAP(signed));
            assertFalse(signer.verifyCAP(signed.replace("u1", "u2")));
        } finally {
            ks.delete();
            cer.delete();
        }
    }

    private static void run(String... cmd) throws Exception {
        // inheritIO sends keytool's output to the test log, and a nonzero exit code fails the
        // test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    @Test
    public void pageSecurityRoundTripAndRefusals() {
        SecurityBean page = bean("10.0.0.1", 0);
        page.getSecurityContent().put("account", "acc-1");
        // putPhwSecurity stores the content and sets a token and a safekey on the bean. A later
        // bean from the same IP that carries both gets the content back.
        Security.putPhwSecurity(page);
        SecurityBean next = bean("10.0.0.1", 0);
        next.setSecurityToken(page.getSecurityToken());
        next.setSecuritySafekey(page.getSecuritySafekey());
        assertEquals("acc-1", Security.getPhwSecurity(next).getSecurityContent().get("account"));

        // Three refusals follow: a safekey missing its first four characters, a different IP, and
        // a page stored with a lifetime of -1 minutes.
        assertRefused(bean("10.0.0.1", 0), page.getSecuritySafekey().substring(4));
        assertRefused(bean("10.0.0.2", 0), null);
        assertRefused(bean("10.0.0.1", -1), null);
        try {
            // A class name that doesn't exist makes getStoreableInstance throw SecurityException.
            SecurityUtils.getStoreableInstance("no.such.Store");
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void oracleStoreGivesContentOnce() throws Exception {
        try (Connection c = LoopbackJndi.install().getConnection(); Statement st = c.createStatement()) {
            // Text from -- to the end of each line is removed before the whole script runs in one
            // execute call.
            st.execute(new String(getClass().getResourceAsStream("/phw_security_session.sql").readAllBytes(), "UTF-8").replaceAll("--.*", ""));
        }
        SecurityStoreable store = SecurityUtils.getStoreableInstance(OracleStoreableImpl.class.getName());
        SecurityBean page = bean("10.0.0.1", 0);
        page.getSecurityContent().put("account", "acc-1");
        store.writeSecurity("k1", page);
        assertEquals("acc-1", store.readSecurity("k1").get("account"));
        // The second read of the same key returns null, so reading an entry removes it.
        assertNull("read once", store.readSecurity("k1"));
    }

    @Test
    public void defaultStoreKeepsConcurrentWrites() throws Exception {
        SecurityStoreable store = SecurityUtils.getStoreableInstance(DefaultStoreableImpl.class.getName());
        // Four threads each write 5000 distinct keys, 20000 in all. After each writer joins, every
        // key it wrote must be readable, so no write may be lost to a concurrent one.
        Thread[] writers = new Thread[4];
        for (int t = 0; t < writers.length; t++) {
            String prefix = "w" + t + "-";
            writers[t] = new Thread(() -> {
                for (int i = 0; i < 5000; i++) {
                    store.writeSecurity(prefix + i, bean("10.0.0.1", 0));
                }
            });
            writers[t].start();
        }
        for (int t = 0; t < writers.length; t++) {
            writers[t].join();
            for (int i = 0; i < 5000; i++) {
                assertNotNull(store.readSecurity("w" + t + "-" + i));
            }
        }
    }

    private static void assertRefused(SecurityBean next, String safekey) {
        // The stored page takes its lifetime from next, so a bean made with -1 minutes yields an
        // expired entry. next's lifetime is then reset to 0, and next gets the page's token plus
        // either the given safekey or the real one.
        SecurityBean page = bean("10.0.0.1", next.getMinituesToLive());
        Security.putPhwSecurity(page);
        next.setMinituesToLive(0);
        next.setSecurityToken(page.getSecurityToken());
        next.setSecuritySafekey(safekey == null ? page.getSecuritySafekey() : safekey);
        try {
            Security.getPhwSecurity(next);
            fail("accepted " + next.getIp());
        } catch (SecurityException expected) {
        }
    }

    /**
     * Every bean has the same domain and step action and its own empty, mutable content map, so
     * beans differ only in IP and lifetime.
     */
    private static SecurityBean bean(String ip, int minutes) {
        SecurityBean b = new SecurityBean();
        b.setIp(ip);
        b.setDomain("http://127.0.0.1/");
        b.setStepAction("Step");
        b.setMinituesToLive(minutes);
        Map<String, Object> content = new HashMap<>();
        b.setSecurityContent(content);
        return b;
    }
}
