/*
 * Holds the RSA private key string passed to SignUtils when orders are signed.
 */
package cn.obvoto.frame.pay.alipay;

public class Constants {
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
}
