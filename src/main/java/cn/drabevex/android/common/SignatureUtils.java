/*
 * Returns the SHA-1 fingerprint of the app's first signing certificate as colon-separated
 * uppercase hex, or an empty string on a lookup, certificate or algorithm failure.
 */
package cn.drabevex.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureUtils {
	
	public static String getSignatureSha1(Context context) {
		try {
			@SuppressLint("PackageManagerGetSignatures")
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is used; any further signers are ignored.
			byte[] cert = packageInfo.signatures[0].toByteArray();
			InputStream input = new ByteArrayInputStream(cert);
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			if (cf == null) {
				return "";
			}
			X509Certificate certificate = (X509Certificate) cf.generateCertificate(input);
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// The digest covers the whole encoded certificate, giving 20 bytes.
			byte[] publicKey = md.digest(certificate.getEncoded());
			StringBuilder hexString = new StringBuilder(publicKey.length * 2);
			for (int i = 0; i < publicKey.length; i++) {
				// Bytes are widened to int before formatting: 0x0A gives "a", which is padded to
				// "0A"; 20 bytes join into 59 characters with 19 colons.
				String appendString = Integer.toHexString(publicKey[i]);
				int len = appendString.length();
				if (len == 1) {
					appendString = "0" + appendString;
				} else if (len > 2) {
					// negative bytes expand to eight hex digits; keep the last two
					appendString = appendString.substring(len - 2, len);
				}
				hexString.append(appendString.toUpperCase());
				if (i < publicKey.length - 1) {
					hexString.append(':');
				}
			}
			return hexString.toString();
		} catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
