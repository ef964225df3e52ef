/*
 * Sends one HTTP GET or POST built from the stored URL, parameters and headers, and returns an
 * HttpResponseResult holding the status code, the reason phrase in the error-message slot, the
 * body text and an error flag. Execute sends through Apache HttpClient, while
 * ExecuteNewNetworkMethod sends through HttpURLConnection. Both paths turn the parameters into an
 * encoded query string with getUrlParameters, except the Apache POST, which sends them as a UTF-8
 * form entity. Call AddParam and AddHeader before executing. The lists are never cleared, so a
 * second Execute on the same client sends the same pairs again.
 */
package gr.mivilin.databasecommunication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class RestClient {
    /**
     * Name/value pairs kept in insertion order and sent in that order; a repeated name is sent
     * once per call to AddParam.
     */
    private ArrayList<NameValuePair> params;
    private ArrayList<NameValuePair> headers;
    private String url;
    // Shared by all clients, so DatabaseFunctions.executeHttpRequest can ask a new client which
    // method was selected last (by the setter or by the last Execute* call).
    private static boolean isNewNetworkMethodSelected;

    /**
     * The URL is stored unchanged, and GET requests append the encoded query string directly to
     * it.
     */
    public RestClient(String url) {
        this.url = url;
        params = new ArrayList<>(1);
        headers = new ArrayList<>(1);
    }

    /**
     * Reads the stream line by line with the platform default charset and ends every line,
     * including the last, with "\n", so "a\r\nb" becomes "a\nb\n". On a read error it returns
     * whatever was read so far, and it always closes the stream.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public void AddParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void AddHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * Clears the shared flag, then builds the Apache request. GET carries the parameters in the
     * URL and POST carries them as a form body, and executeRequest performs the send.
     */
    public HttpResponseResult Execute(RequestMethod method) {
        isNewNetworkMethodSelected = false;
        HttpResponseResult result = new HttpResponseResult();

        switch (method) {
            case GET: {
                HttpGet request;
                try {
                    // Only URLEncoder inside getUrlParameters can throw here, and the method then
                    // returns the error result without sending anything.
                    request = new HttpGet(url + getUrlParameters());
                } catch (UnsupportedEncodingException e) {
                    result.setErrorOccured(true);
                    result.setErrorMessage(e.getMessage());
                    e.printStackTrace();
                    return result;
                }

                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                result = executeRequest(request, url);
                break;
            }
            case POST: {
                HttpPost request = new HttpPost(url);

                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                // With no parameters the POST is sent without an entity.
                if (!params.isEmpty()) {
                    try {
                        request.setEntity(new UrlEncodedFormEntity(params,
                                HTTP.UTF_8));
                    } catch (UnsupportedEncodingException e) {
                        result.setErrorOccured(true);
                        result.setErrorMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }

                result = executeRequest(request, url);
                break;
            }
        }
        return result;
    }

    /**
     * Sets the shared flag, then builds an HttpGet or HttpPost only to carry the method name.
     * executeNewMethodRequest rebuilds the URL itself and sends through HttpURLConnection.
     */
    public HttpResponseResult ExecuteNewNetworkMethod(RequestMethod method) {
        isNewNetworkMethodSelected = true;
        HttpResponseResult result = new HttpResponseResult();
        String urlParameters;

        switch (method) {
            case GET: {
                try {
                    urlParameters = getUrlParameters();
                    // For GET the query string is passed separately so executeNewMethodRequest can
                    // append it to the plain URL.
                    result = executeNewMethodRequest(new HttpGet(url + urlParameters), url, urlParameters);
                } catch (UnsupportedEncodingException e) {
                    result.setErrorOccured(true);
                    result.setErrorMessage(e.getMessage());
                    e.printStackTrace();
                    return result;
                }

                break;
            }
            case POST: {
                try {
                    urlParameters = getUrlParameters();
                    // The body is the query string without its leading "?"
                    result = executeNewMethodRequest(new HttpPost(url), url,
                            urlParameters.isEmpty() ? urlParameters : urlParameters.substring(1));
                } catch (UnsupportedEncodingException e) {
                    result.setErrorOccured(true);
                    result.setErrorMessage(e.getMessage());
                    e.printStackTrace();
                    return result;
                }
                break;
            }

        }

        return result;
    }

    /**
     * Takes the method name from request.getMethod() and opens a connection to url plus
     * urlParameters for GET, or to url alone for POST. Headers become request properties. They
     * must be set before getOutputStream, because that call starts the request and properties can
     * no longer change afterwards. The error flag is set only on IOException, so a 404 or 500
     * reply still counts as a normal result with its status code.
     */
    private HttpResponseResult executeNewMethodRequest(HttpUriRequest request, String url, String urlParameters) {

        HttpResponseResult result = new HttpResponseResult();
        String method = request.getMethod();
        HttpURLConnection connection = null;

        try {
            URL urlObject = new URL(method.equals("GET") ? url + urlParameters : url);

            connection = (HttpURLConnection) urlObject.openConnection();
            connection.setRequestMethod(method);
            connection.setDoInput(true);

            for (NameValuePair h : headers) {
                connection.setRequestProperty(h.getName(), h.getValue());
            }

            // setDoOutput must be true before getOutputStream is called. The body written here is
            // the percent-encoded text from getUrlParameters, for example "a=1&b=x+y".
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(urlParameters);
                wr.flush();
                wr.close();
            }

            // For POST, getOutputStream has already connected, and a second connect call has no
            // effect.
            connection.connect();
            int statusCode = connection.getResponseCode();
            // A 4xx or 5xx answer carries its body in the error stream
            InputStream is = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();

            result.setHttpStatusCode(statusCode);
            result.setErrorMessage(connection.getResponseMessage());
            // The chosen stream can be null, for example an error reply with no body, and the
            // result text is then left unset.
            if (is != null) {
                result.setResult(convertStreamToString(is));
                is.close();
            }

        } catch (IOException e) {
            // MalformedURLException and failures from getResponseCode also land here. The
            // connection is disconnected only on this path.
            if (connection != null) {
                connection.disconnect();
            }

            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns "" when there are no parameters, otherwise "?" followed by name=value pairs joined
     * by "&". Only values are URL-encoded with UTF-8, and names go in verbatim. Example: (a,"x
     * y"),(b,"1&2") gives "?a=x+y&b=1%262".
     */
    private String getUrlParameters() throws UnsupportedEncodingException {
        StringBuilder combinedParams = new StringBuilder();
        if (!params.isEmpty()) {
            combinedParams.append("?");
            for (NameValuePair p : params) {
                StringBuilder paramString = new StringBuilder();
                paramString.append(p.getName());
                paramString.append("=");
                paramString.append(URLEncoder.encode(p.getValue(), HTTP.UTF_8));

                // A length of 1 means only the "?" is present, so the first pair goes in without a
                // leading "&".
                if (combinedParams.length() > 1) {
                    combinedParams.append("&")
                            .append(paramString.toString());
                } else {
                    combinedParams.append(paramString.toString());
                }
            }
        }

        return combinedParams.toString();
    }

    /**
     * Creates a new DefaultHttpClient for each call and shuts its connection manager down in the
     * finally block, so no connection is reused. The body is read completely before that shutdown.
     * The error flag is set only when an exception is thrown, never for an HTTP error status.
     */
    private HttpResponseResult executeRequest(HttpUriRequest request, String url) {
        HttpClient client = new DefaultHttpClient();
        HttpResponse httpResponse;
        HttpResponseResult result = new HttpResponseResult();
        InputStream is;

        int statusCode;

        try {
            httpResponse = client.execute(request);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            result.setHttpStatusCode(statusCode);
            // The reason phrase is stored even on success, for example "OK" with status 200.
            result.setErrorMessage(httpResponse.getStatusLine().getReasonPhrase());

            HttpEntity entity = httpResponse.getEntity();

            if (entity != null) {

                is = entity.getContent();

                result.setResult(convertStreamToString(is));

                is.close();
            }

        } catch (ClientProtocolException e) {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            // Catches any other exception from execute or from reading the body, so the caller
            // always gets a result instead of an exception.
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    public boolean isNewNetworkMethodSelected() {
        // Reads the static flag, so every instance returns the same value.
        return isNewNetworkMethodSelected;
    }

    public void setNewNetworkMethodSelected(boolean isNewNetworkMethodSelected) {
        // The next Execute or ExecuteNewNetworkMethod call on any client overwrites this value.
        this.isNewNetworkMethodSelected = isNewNetworkMethodSelected;
    }
}
