/*
 * Signs and checks XML messages that carry their signature in a DigitalSign element. Both methods
 * first reduce that element to the empty form <DigitalSign/>, so the signer and the verifier hash
 * the same text. The keystore and the certificate are read from disk on every call. Every failure,
 * checked or not, comes back as a SignException.
 */
package com.talroria.idas.alice.security.digitalsign;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signs a CAP message: the XML with an empty DigitalSign element is signed with the keystore key of the
 * alias, and the hex signature goes into DigitalSign. Verifying uses the public key of the certificate.
 */
public class DefaultCAPSigner {

    private static final String EMPTY_SIGN = "<DigitalSign/>";
    /**
     * Matches either a filled element, capturing its content lazily up to the first closing tag,
     * or the empty form. DOTALL lets the captured content span several lines.
     */
    private static final Pattern SIGN = Pattern.compile("<DigitalSign>(.*?)</DigitalSign>|<DigitalSign/>", Pattern.DOTALL);

    private final String keystorePassword;
    private final String alias;
    private final String keystorePath;
    private final String certPath;

    public DefaultCAPSigner(String keystorePassword, String alias, String keystorePath, String certPath) {
        this.keystorePassword = keystorePassword;
        this.alias = alias;
        this.keystorePath = keystorePath;
        this.certPath = certPath;
    }

    public String signatureCAP(String xml) throws SignException {
        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keystorePath)) {
                ks.load(in, keystorePassword.toCharArray());
            }
            PrivateKey key = (PrivateKey) ks.getKey(alias, keystorePassword.toCharArray());
            // Example: <M><DigitalSign>ab</DigitalSign></M> becomes <M><DigitalSign/></M>, so
            // signing an already signed message ignores the old signature.
            String unsigned = SIGN.matcher(xml).replaceFirst(EMPTY_SIGN);
            // The digest is fixed and the key type completes the algorithm name, so an RSA key
            // gives SHA1withRSA.
            Signature signature = Signature.getInstance("SHA1with" + key.getAlgorithm());
            signature.initSign(key);
            signature.update(unsigned.getBytes(StandardCharsets.UTF_8));
            String sign = HexUtils.toHexString(signature.sign());
            return unsigned.replace(EMPTY_SIGN, "<DigitalSign>" + sign + "</DigitalSign>");
        } catch (Exception e) {
            throw new SignException(SignException.TYPE_SIG, e.getMessage(), e);
        }
    }

    public boolean verifyCAP(String signedXml) throws SignException {
        try {
            Matcher m = SIGN.matcher(signedXml);
            // When there is no element, or only the empty form, the message counts as unsigned and
            // the method returns false instead of throwing.
            if (!m.find() || m.group(1) == null) {
                return false;
            }
            String hex = m.group(1);
            PublicKey key;
            try (InputStream in = new FileInputStream(certPath)) {
                key = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
            }
            Signature signature = Signature.getInstance("SHA1with" + key.getAlgorithm());
            signature.initVerify(key);
            // replaceFirst resets the matcher and rebuilds the same text that the signer signed.
            signature.update(m.replaceFirst(EMPTY_SIGN).getBytes(StandardCharsets.UTF_8));
            return signature.verify(HexUtils.fromHexString(hex));
        } catch (Exception e) {
            throw new SignException(SignException.TYPE_VRF, e.getMessage(), e);
        }
    }
}
