package cn.obvoto.frame.pay.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.apache.log4j.Logger;

/**
 * RSA signing of Alipay order strings.
 */
public class SignUtils {

    private static final Logger log = Logger.getLogger("SignUtils");

    /**
     * The SHA1-with-RSA signature of the UTF-8 content, made with a PKCS#8 private key given in
     * base64, returned in base64. A key that can't be read (such as the placeholder in Constants)
     * gives an empty signature, which Alipay then refuses.
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec _keySpec = new PKCS8EncodedKeySpec(
                    Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey _key = KeyFactory.getInstance("RSA").generatePrivate(_keySpec);

            Signature _signature = Signature.getInstance("SHA1WithRSA");
            _signature.initSign(_key);
            _signature.update(content.getBytes("UTF-8"));

            return Base64.encodeToString(_signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            log.error("签名失败", e);
        }
        return "";
    }
}
