/*
 * Runs one HTTP GET or POST on an AsyncTask background thread through HttpURLConnection and
 * reports the outcome to a ResultListener. The background step, sendRequest, fills two shared
 * fields as it goes: response, which holds the status and body text, and error, which holds the
 * latest failure. It then returns a Boolean, and onPostExecute uses that Boolean to pick
 * onSuccess(response) or onError(error). Headers must be set before the task runs, because they
 * are read only once, before the connection opens.
 */
package jp.obnotia.vamp.network;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import jp.obnotia.vamp.diagnostics.Logger;

public final class HttpRequestTask extends AsyncTask {
    private ResultListener listener = null;
    private String method = "GET";
    private URL url;
    /**
     * Each handleError call overwrites this field, so the listener sees the most recent failure,
     * which may be a close failure recorded after a bad status code.
     */
    private Exception error;
    private HttpResponse response;
    private Map<String, String> headers;

    public HttpRequestTask(URL url, String method, ResultListener listener) {
        this.url = url;
        this.listener = listener;
        this.method = method;
    }

    /**
     * Returns true only after a 200 or 304 body has been read; every exception path and every
     * other status leaves it false.
     */
    private Boolean sendRequest() {
        Boolean result = false;
        HttpURLConnection connection = null;
        BufferedInputStream bis = null;
        InputStream is = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            // Both waits are capped at 5000 ms; exceeding either surfaces as the
            // SocketTimeoutException caught below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.addRequestProperty(key, headers.get(key));
                }
            }

            // The match is case-sensitive, so any value other than exactly "POST" or "GET" leaves
            // the connection's default method.
            if (method.equals("POST")) {
                try {
                    connection.setRequestMethod("POST");
                } catch (ProtocolException e) {
                    handleError(new Exception(
                            "Failed to set the request method to HttpUrlConnection."));
                }
                connection.setDoInput(true);
                connection.setDoOutput(true);

                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(connection.getOutputStream());
                    bos.write(((String) null).getBytes());
                    bos.flush();
                } catch (Exception e) {
                    handleError(new Exception(
                            "Failed to set the request body to HttpUrlConnection."));
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            handleError(new Exception("Failed to close HttpUrlConnection."));
                        }
                    }
                }
            } else if (method.equals("GET")) {
                connection.setRequestMethod("GET");
            }

            connection.connect();
            response = new HttpResponse();

            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            response.setStatusCode(responseCode);
            response.setStatusMessage(responseMessage);

            // Only 200 and 304 count as success. Any other code puts the error stream, when the
            // server sent one, into the body, records an error and leaves the result false.
            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                connection.getHeaderFields();
                connection.getContent();
                is = connection.getInputStream();
                bis = new BufferedInputStream(is);
                response.setBody(readStream(bis));
                result = true;
            } else {
                is = connection.getErrorStream();
                if (is != null) {
                    bis = new BufferedInputStream(is);
                    response.setBody(readStream(bis));
                }
                handleError(new Exception("Failed response code:" + responseCode));
            }
        } catch (SocketTimeoutException e) {
            handleError(new Exception("Socket timeout occurred."));
        } catch (InterruptedIOException e) {
            if (!isCancelled()) {
                handleError(new Exception("Network Error."));
            }
        } catch (IOException e) {
            handleError(new Exception("Failed to initialize HttpUrlConnection."));
        } catch (Exception e) {
            handleError(e);
        } finally {
            // Close failures are recorded as errors but cannot change an already true result.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    handleError(new Exception("Failed to close HttpURLConnection."));
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    handleError(new Exception("Failed to close HttpURLConnection."));
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Decodes with the platform default charset, 1024 chars per read, until read returns -1; an
     * empty stream yields "".
     */
    private static String readStream(InputStream is) throws IOException {
        InputStreamReader input = new InputStreamReader(is);
        StringBuilder buffer = new StringBuilder();
        int len;
        char[] chunk = new char[1024];
        while ((len = input.read(chunk)) >= 0) {
            buffer.append(chunk, 0, len);
        }
        return buffer.toString();
    }

    private void handleError(Exception e) {
        Logger.d(e.getMessage());
        error = e;
    }

    /**
     * The raw Map is stored without checks, so non-String keys or values fail only later, when
     * headers are added.
     */
    public final void setHeaders(Map headers) {
        this.headers = headers;
    }

    public interface ResultListener {
        void onCancelled();

        void onError(Exception e);

        void onSuccess(HttpResponse response);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return sendRequest();
    }

    @Override
    protected final void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled, so the
        // listener gets exactly one of the three callbacks.
        super.onCancelled();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Unboxing is safe because sendRequest always returns a non-null Boolean.
        Boolean res = (Boolean) result;
        if (listener != null) {
            if (res) {
                listener.onSuccess(response);
            } else {
                listener.onError(error);
            }
        }
    }
}
