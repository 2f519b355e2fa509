/*
 * Builds an in-memory PKCS12 trust store from X.509 certificates packaged as raw resources. The
 * environment id selects the resource set: 1 and 2 load one resource each, and any other nonzero
 * id loads two. For 0 the result is null. Any exception is printed, and the store as filled so far
 * is returned, or null if getInstance failed.
 */
package com.brarator.token.util;

import android.content.Context;

import com.brarator.token.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class CertificateStore {
	public static KeyStore loadCertificates(Context context, int envId) {
		if (envId == 0) {
			return null;
		}

		InputStream caInput = null;
		KeyStore trustStore = null;
		try {
			trustStore = KeyStore.getInstance("PKCS12");
			// Loading with null stream and password creates an empty store. It must run before
			// setCertificateEntry accepts entries.
			trustStore.load(null, null);

			// build certificate array for load
			int[] idList;
			if (1 == envId) {
				// UAT
				idList = new int[]{R.raw.citic_uat_2022};
			} else if (2 == envId) {
				// SIT
				idList = new int[]{R.raw.citic_sit_2022};
			} else {
				// PDN
				idList = new int[]{R.raw.citic_pdn_2021, R.raw.citic_pdn_2022};
			}

			Certificate ca;
			for (int index = 0; index < idList.length; ++index) {
				caInput = context.getResources().openRawResource(idList[index]);
				BufferedInputStream caInputStream = new BufferedInputStream(caInput);

				CertificateFactory cf = CertificateFactory.getInstance("X.509");

				ca = null;
				// Parses until the buffered stream is exhausted, so each pass overwrites ca.
				while (caInputStream.available() > 0) {
					ca = cf.generateCertificate(caInputStream);
				}

				caInput.close();

				// Add the last certificate of the resource as a trusted entry
				trustStore.setCertificateEntry("ca" + index, ca);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return trustStore;
	}
}
