package com.cymelia.ippstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.net.URL;
import org.junit.Test;

public class HttpResponseStreamTest {

    static HttpResponseStream stream(String response) throws Exception {
        return new HttpResponseStream(new ByteArrayInputStream(response.getBytes("ISO-8859-1")));
    }

    static AuthInfo challenge(String header) throws Exception {
        HttpResponseStream in = stream("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: " + header
                                       + "\r\nContent-Length: 0\r\n\r\n");
        assertEquals(401, in.fetch(new URL("http://printer:631/printers/lp")));
        return in.getAuthInfo();
    }

    @Test
    public void readsResponseHeadAndLeavesBody() throws Exception {
        HttpResponseStream in = stream("HTTP/1.1 404 Not Found\r\nContent-Length: 5\r\n\r\nhello"
                                       + "HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n");
        assertEquals(404, in.fetch(new URL("http://printer:631/printers/lp")));
        assertEquals("Not Found", in.getReasonPhrase());
        assertEquals(5, in.getContentLength());
        assertFalse(in.isConnectionClose());
        assertFalse(in.isChunked());
        assertTrue(in.isDataAvailable());
        byte[] body = new byte[5];
        in.readFully(body);
        assertEquals("hello", new String(body, "ISO-8859-1"));
        assertEquals(204, in.fetch(new URL("http://printer:631/printers/lp")));
        assertEquals(0, in.getContentLength());
        assertTrue(in.isConnectionClose());

        in = stream("HTTP/1.1 200 OK\r\nContent-Length: 10\r\nTransfer-Encoding: chunked\r\n\r\n");
        assertEquals(200, in.fetch(new URL("http://printer:631/printers/lp")));
        assertTrue(in.isChunked());
        assertEquals(0, in.getContentLength());
    }

    @Test
    public void refusesBrokenResponses() throws Exception {
        assertRefused("", "Response HTTP header not found");
        assertRefused("FTP/1.0 200 OK\r\n\r\n", "Bad response");
        assertRefused("HTTP/1.1 abc OK\r\n\r\n", "Response corrupted: ");
        assertRefused("HTTP/1.1 200 OK\r\nContent-Length: many\r\n\r\n", "Invalid response length: ");
        assertRefused("HTTP/1.1 200 OK\r\nX-Note:\r\n\r\n", "Key/Value pair encoding");
        assertRefused("HTTP/1.1 403 Forbidden\r\nWWW-Authenticate: Basic realm=\"x\"\r\n\r\n",
                      "HTTP/1.1 403 Forbidden");
        assertRefused("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: NTLM\r\n\r\n",
                      "Http Authentication Type Error");
    }

    private static void assertRefused(String response, String messageStart) throws Exception {
        try {
            stream(response).fetch(new URL("http://printer:631/printers/lp"));
            fail("accepted: " + response);
        } catch (HttpException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(messageStart));
        }
    }

    @Test
    public void parsesBasicAndDigestChallenges() throws Exception {
        AuthInfo basic = challenge("Basic realm=\"HP  Printer\"");
        assertEquals("Basic", basic.getAuthType());
        assertEquals("HP  Printer", basic.getRealm());

        AuthInfo digest = challenge("Digest realm=\"ipp\", nonce=\"bm9uY2U=\", opaque=\"o1\","
                                    + " stale=true, algorithm=MD5-sess, qop=\"auth\"");
        assertEquals("Digest", digest.getAuthType());
        assertEquals("ipp", digest.getRealm());
        assertEquals("bm9uY2U=", digest.getNonce());
        assertEquals("o1", digest.getOpaque());
        assertTrue(digest.isStale());
        assertEquals("MD5-sess", digest.getAlgorithm());
        assertEquals("auth", digest.getQop());
        assertEquals("/printers/lp", digest.getDomain());
        assertEquals("http://printer", digest.getServer());
        assertEquals("POST", digest.getMethod());
        assertTrue(digest.getCnonce(), digest.getCnonce().matches("[0-9a-f]{32}"));
        assertTrue(digest.toString().contains("realm = ipp, qop = auth, nonce = bm9uY2U="));

        digest = challenge("Digest realm=\"ipp\", domain=\"http://printer:631/jobs\", nonce=\"n\"");
        assertEquals("http://printer:631/jobs", digest.getDomain());
        assertEquals("n", digest.getNonce());
    }
}
