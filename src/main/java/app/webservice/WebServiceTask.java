/*
 * Runs one form POST off the main thread and turns its outcome into Callback calls. onPreExecute
 * fires onStart, and doInBackground returns either the response text or an Integer code.
 * onPostExecute, back on the main thread, calls onFinish and then onSuccess or onError. All
 * settings come from the owning WebService at the time doInBackground runs.
 */
package app.webservice;

import android.os.AsyncTask;

import app.device.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class WebServiceTask extends AsyncTask<Object, Object, Object> {

    final WebService service;

    final WebService.Callback callback;

    /**
     * Body text already form-encoded by WebService.encodeParams.
     */
    final String params;

    WebServiceTask(WebService service, WebService.Callback callback, String params) {
        this.service = service;
        this.callback = callback;
        this.params = params;
    }

    /**
     * Runs on the main thread inside execute, so onStart fires before the network check.
     */
    @Override
    protected void onPreExecute() {
        Log.logInfo(WebService.TAG, "web service is pre execute");
        super.onPreExecute();
        callback.onStart();
    }

    /**
     * The dl arguments are unused. The result is 8 for no network, 9 for SSLException, 2 for
     * MalformedURLException, 1 for SocketTimeoutException, 0 for any other IOException and -1 for
     * GeneralSecurityException; any HTTP status other than 200 is returned as it is.
     */
    @Override
    protected Object doInBackground(Object... dl) {
        HttpURLConnection urlConnection = null;
        BufferedReader br = null;
        // SSLException, MalformedURLException and SocketTimeoutException are all IOException
        // subtypes, so they are caught before the IOException clause to keep their own codes.
        try {
            // Checked before any socket opens, so an offline device fails at once instead of
            // waiting out connectTimeout.
            if (!service.isNetworkAvailable(service.context)) {
                return 8;
            }
            Log.logInfo(WebService.TAG, "params:" + params);
            URL url = new URL(service.baseUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // A chunk length of 0 selects the default chunk size, so the body is streamed rather
            // than buffered.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setReadTimeout(service.readTimeout);
            urlConnection.setConnectTimeout(service.connectTimeout);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The encoded body is plain ASCII, so its byte count equals its character count.
            urlConnection.setRequestProperty("Content-Length", "" + params.getBytes().length);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);

            // Without a configured key store the platform's default certificate and host checks apply
            if (urlConnection instanceof HttpsURLConnection && service.trustStore != null) {
                SSLContext sslContext;
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(service.trustStore);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(service.trustStore, null);

                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            // Opening the output stream starts the connection, so connect and TLS failures surface
            // here or at getResponseCode.
            DataOutputStream requestStream = new DataOutputStream(urlConnection.getOutputStream());
            requestStream.write(params.getBytes());
            requestStream.flush();
            requestStream.close();

            int responseCode = urlConnection.getResponseCode();
            Log.logInfo(WebService.TAG, "result http status code:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line terminators, so the lines are joined without separators.
                // Once the task is cancelled the loop stops, and the partial text is never
                // delivered because onPostExecute is skipped.
                while (!isCancelled() && (line = br.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } else {
                // For example, a 404 is returned as it is and later reported as M004, while a 405
                // becomes M053.
                return responseCode;
            }
        } catch (SSLException e) {
            e.printStackTrace();
            return 9;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return 2;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Runs on every return path, including the early offline return, where both are still
            // null.
            if (br != null) {
                try { 
                	br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
            	urlConnection.disconnect();
            }
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so the callback receives no
     * onFinish, onSuccess or onError.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Runs on the main thread, and onFinish always comes before the result call.
     */
    @Override
    protected void onPostExecute(Object result) {
        Log.logInfo(WebService.TAG, "onPostExecute result:" + result);
        callback.onFinish();
        if (result instanceof String) {
            Object json;
            try {
                // nextValue reads only the first JSON value. A top-level array such as [1], or
                // text that is not JSON, gives M005, while an object passes the whole raw string
                // to onSuccess.
                json = new JSONTokener((String) result).nextValue();
                if (json instanceof JSONObject) {
                    callback.onSuccess((String) result);
                } else {
                    callback.onError("M005");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError("M005");
            }
        } else if (result instanceof Integer) {
            // Worked cases: no network (8) gives M004, an SSL failure (9) or HTTP 405 gives M053,
            // and a timeout (1) or HTTP 500 falls through to M004.
            if (WebService.STATUS_HTTP_NO_CONNECTION == (Integer) result) {
                callback.onError("M004");
            } else if (WebService.STATUS_HTTP_NO_SSL == (Integer) result ||
                    WebService.STATUS_HTTP_METHOD_NOT_ALLOWED == (Integer) result) {
                callback.onError("M053");
            } else {
                callback.onError("M004");
            }
        } else if (result instanceof Exception) {
            callback.onError("M004");
        }
    }
}
