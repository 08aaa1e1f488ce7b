package com.cymelia.ippstack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reads the status line and headers of one HTTP response. It records the status, content length,
 * chunking, connection-close and any 401 challenge, and leaves the body unread in the stream.
 */
public class HttpResponseStream extends DataInputStream {

    /** Authentication info */
    protected AuthInfo authInfo;

    /** Parse authenticate challenge info **/
    private AuthInfo parseAuthChallenge(String authenticate)
        throws HttpException {
        // The challenge is split on spaces, so each parameter arrives as one token such as
        // realm="x", except a quoted value holding a space, which is joined again below.
        StringTokenizer st = new StringTokenizer(authenticate, " ");
        String authType = st.nextToken();
        authInfo = new AuthInfo("http://" + url.getHost(), "POST");
        authInfo.setDomain(url.getFile());
            
        authInfo.setAuthType(authType);
        // The type is stored before it is checked, so authInfo already holds a rejected type when
        // the exception is thrown.
        if (!authType.equals("Digest") &&
            !authType.equals("Basic")) {
            throw new HttpException("Http Authentication Type Error");
        }
        Hashtable authTable = new Hashtable();
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            // A token that opens a quote without closing it gets the rest up to the closing quote
            // and the next space, spaces kept: realm="HP Printer", stays one token.
            if (s.indexOf('"') == s.lastIndexOf('"') && -1 < s.indexOf('"') && st.hasMoreTokens()) {
                s = s + st.nextToken("\"") + st.nextToken(" ");
            }
            StringTokenizer st1 = new StringTokenizer(s, "=");
            String keyTok = st1.nextToken();
            // nextToken("") returns the rest of the token after the key, including the leading
            // '=', so an '=' inside the value is kept. Example: nonce="ab==", gives ="ab==", then
            // "ab==" after the comma and '=' are stripped, then ab== after the quotes. A token
            // with no '=' throws NoSuchElementException here.
            String valueTok = st1.nextToken("");
	    // The trailing comma is stripped first so the closing quote is the last character for the
	    // quote check below.
	    if (valueTok.endsWith(",")) {
		valueTok = valueTok.substring(0, valueTok.length() - 1);
	    }
            if (valueTok.startsWith("=")) {
		valueTok = valueTok.substring(1, valueTok.length());
            }

            // Quotes are removed only when both ends carry one.
            if (valueTok.startsWith("\"") && valueTok.endsWith("\"")) {
                valueTok = valueTok.substring(1, valueTok.length() - 1);
            }

            authTable.put(keyTok, valueTok);
        }
            
        if (authType.equals("Basic")) {
            String val = (String) authTable.get("realm");
            if (null != val) {
                authInfo.setRealm(val);
            }

            /* Should we verify what we got against 2617?  Or just take everything anyway? */
        }
        else if (authType.equals("Digest")) {
            String val = (String) authTable.get("realm");
            if (null != val) {
                authInfo.setRealm(val);
            }
            val = (String) authTable.get("domain");
            if (null != val) {
                authInfo.setDomain(val);
            }
            val = (String) authTable.get("nonce");
            if (null != val) {
                authInfo.setNonce(val);
            }
            val = (String) authTable.get("opaque");
            if (null != val) {
                authInfo.setOpaque(val);
            }
            val = (String) authTable.get("stale");
            if (null != val) {
                // Only "true", ignoring case, gives true; any other value gives false.
                authInfo.setStale(Boolean.parseBoolean(val));
            }
            val = (String) authTable.get("algorithm");
            if (null != val) {
                authInfo.setAlgorithm(val);
            }
            val = (String) authTable.get("qop");
            if (null != val) {
                authInfo.setQop(val);
            }
            // A fresh cnonce is made for every Digest challenge parsed.
            val = newCnonce();
            authInfo.setCnonce(val);
        }
        return authInfo;
    }

    /** Generates a random client nonce as 32 hex digits */
    private static String newCnonce() {
        // Sixteen random bytes become 32 lowercase hex digits.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuffer sb = new StringBuffer(32);
        for (int i = 0; i < bytes.length; i++) {
            // & 0xff maps negative bytes to 0..255, so -1 gives "ff", and the padding below turns
            // 0x0a into "0a".
            String h = Integer.toHexString(bytes[i] & 0xff);
            if (h.length() < 2) {
                sb.append('0');
            }
            sb.append(h);
        }
        return sb.toString();
    }

    /** Transport source */
    private InputStream source = null;
    
    private final static int LF = 10;
    private final static int CR = 13;
    private final static boolean DEBUG = false;

    /**
     * Copies one line into buf until LF or until len bytes are stored. CR bytes are dropped
     * anywhere in the line. A return equal to len means the line may continue.
     */
    private int readLineBytes(byte[] buf, int off, int len) throws IOException {
        int c;
        int offset = off;
        while ((offset - off) < len) {
            // readByte throws EOFException at end of stream.
            c = super.readByte();
            if (c == -1) {
                if (offset == off) {
                    return -1;
                }
                else {
                    break;
                }
            }
            if (c == CR) {
                continue;
            }
            if (c == LF) {
                break;
            }
            buf[offset++] = (byte) c;
        }
        return (offset - off);
    }

    /**
     * Reads one line, dropping CR and the terminating LF.
     */
    private String readHeaderLine() throws IOException {
        byte[] rawdata = new byte[128];
        int off = 0;
        int size = 0;
        // Each full 128-byte chunk grows the buffer by 128 and the next chunk is read at off.
        // Example: a 300-byte line reads 128, 128, then 44. A line of exactly 128 bytes reads 128,
        // then 0 once the LF is consumed.
        while ((size = this.readLineBytes(rawdata, off, 128)) >= 128) {
            off += 128;
            byte[] newrawdata = new byte[rawdata.length + 128];
            System.arraycopy(rawdata, 0, newrawdata, 0, rawdata.length);
            rawdata = newrawdata;
        }

        // Bytes are decoded with the platform default charset.
        return (new String(rawdata, 0, off + size));
    }

    public boolean isDataAvailable() throws IOException {
        if (super.available() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isConnectionClose() {
        return this.connectionClose;
    }

    public AuthInfo getAuthInfo() {
	return authInfo;
    }

    public boolean isChunked() {
        return this.chunked;
    }

    /**
     * 0 when the response is chunked or sent no Content-Length.
     */
    public int getContentLength() {
        return this.contentLength;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getReasonPhrase() {
        return this.reasonPhrase;
    }

    private void parseHeader(String line) throws HttpException {
        String key = null;
        String value = null;
        StringTokenizer st = new StringTokenizer(line, ":");
        int numArgs = st.countTokens();
        if (!(2 <= numArgs)) {
            throw new HttpException("Key/Value pair encoding");
        }
        key = st.nextToken();
        // The value is the whole rest after the first colon, so a colon inside it is kept.
        value = st.nextToken("").substring(1);
        value = value.trim();

        /** If the header is "contentlength", stash it in the class var */
        if (key.equalsIgnoreCase("content-length")) {
            try {
                this.contentLength = Integer.parseInt(value);
            }
            catch (NumberFormatException msg) {
                throw new HttpException("Invalid response length: " + msg);
            }
        }

        /* If transfer-encoding is chunked, remember that and clear
         * the content length just in case it shows up later, as it
         * should be ignored in that case */
        if (key.equalsIgnoreCase("transfer-encoding")) {
            // Only a Content-Length seen earlier is cleared; one that comes after this header sets
            // the length again. The "chunked" test is a case-sensitive substring match.
            this.contentLength = 0;
            this.chunked = (-1 < value.indexOf("chunked"));
        }
        /**if "Connection" is "close", note that */
        if (key.equalsIgnoreCase("Connection")) {
            // The last Connection header wins, and it must equal "close" ignoring case.
            this.connectionClose = value.equalsIgnoreCase("close");
        }

	/** If the header is "www-authenticate", then check status code
	    401 for authentication. Continue if not.*/
	if (key.equalsIgnoreCase("www-authenticate") &&
	    (300 < this.statusCode)) {
	    // A challenge is parsed only for 401. Any other status above 300 throws with the status
	    // line, and challenges on statuses up to 300 are ignored.
	    if (401 == this.statusCode) {
		authInfo = parseAuthChallenge(value);
		return;
	    } else {
		throw new HttpException(this.httpVersion + " " +
					this.statusCode + " " +
					this.reasonPhrase);
	    }
	}
    }

    public int readResponse() throws java.io.IOException, HttpException {
        String responseLine = null;
	String statusCode = null;
        // Only chunked and contentLength are reset here. connectionClose and authInfo keep earlier
        // values unless this response's headers replace them.
        this.chunked = false;
        this.contentLength = 0;
        try {
            responseLine = readHeaderLine();
        }
        catch(EOFException msg) {
            // Only an end of stream while reading the status line is turned into an HttpException.
            throw new HttpException("Response HTTP header not found");
        }
        StringTokenizer	st = new StringTokenizer(responseLine, " ");
        if (!st.hasMoreTokens()) {
            throw new HttpException("Response corrupted");
        }
        this.httpVersion = st.nextToken();
        if (!this.httpVersion.startsWith("HTTP/")) {
            throw new HttpException("Bad response");
        }
            
        // A status line holding only the version throws NoSuchElementException here.
        statusCode = st.nextToken();
            
        try { // try to covnert to an int
            this.statusCode = Integer.parseInt(statusCode);
        }
        catch(NumberFormatException msg) {
            throw new HttpException("Response corrupted: " + msg);
        }
            
        // The whole rest of the line is kept, so "404 Not Found" gives "Not Found".
        if (st.hasMoreTokens()) {
            this.reasonPhrase = st.nextToken("").trim();
        } else {
            this.reasonPhrase = null;
        }

        String line;
        // Headers end at the first empty line; a bare CR LF counts as empty because CR is dropped.
        while (0 != (line = readHeaderLine()).length()) {
            parseHeader(line);
        }

	return getStatusCode();
    }

    /** the URL we're connecting to */
    private URL url = null;
    /**
     * url is set before reading so the challenge parser can use its host and file.
     */
    public int fetch(URL url) throws IOException, HttpException {
        this.url = url;
        return readResponse();
    }

    public HttpResponseStream(BufferedInputStream source) throws IOException {
        super(source);
        this.source = source;
    }

    /**
     * The raw stream is wrapped for buffering, while source keeps the unwrapped stream.
     */
    public HttpResponseStream(InputStream source) throws IOException {
        super(new BufferedInputStream(source));
        this.source = source;
    }


    /** integer status code, specifies result of request */
    private int statusCode = -1;
    
    /** integer content length, 0 if we're doing a chunked transfer,
     *  and otherwise the value of the content length mimeheader */
    private int contentLength = 0;

    /** string describing status */
    private String reasonPhrase = null;

    /** actual protocol version returned by the server */
    private String httpVersion = null;

    /** flag set based on whether we get a Transfer-Encoding: chunked mime header */
    private boolean chunked = false;

    /** flag set based on whether we get a Connection: close mime header */
    private boolean connectionClose = false;
}
