package com.cymelia.ippstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import org.junit.Test;

public class AuthSchemeTest {

    /** A caller's source: fixed credentials, or a cancel; counts the acquires. */
    static class Credentials implements CredentialsSource {
        String username;
        String password;
        boolean cancel;
        int acquired;
        String realm;
        String server;

        Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public boolean acquire(String realm, String server) {
            acquired++;
            this.realm = realm;
            this.server = server;
            return cancel;
        }

        public void release() {
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"))));
    }

    @Test
    public void basicAnswersWithEncodedCredentialsOrNullWhenCancelled() throws Exception {
        AuthInfo info = HttpResponseStreamTest.challenge("Basic realm=\"printers\"");
        Credentials source = new Credentials("Aladdin", "open sesame");
        assertEquals("Authorization: Basic QWxhZGRpbjpvcGVuIHNlc2FtZQ==",
                     new BasicAuthScheme(source).getAuthorization(info));
        assertEquals("printers", source.realm);
        assertEquals("http://printer", source.server);

        source.cancel = true;
        assertNull(new BasicAuthScheme(source).getAuthorization(info));
    }

    @Test
    public void digestMatchesRfc2617ExampleAndCountsNonces() throws Exception {
        AuthInfo info = new AuthInfo("http://host.com", "GET");
        info.setAuthType("Digest");
        info.setRealm("testrealm@host.com");
        info.setNonce("dcd98b7102dd2f0e8b11d0f600bfb0c093");
        info.setOpaque("5ccc069c403ebaf9f0171e9517f40e41");
        info.setDomain("/dir/index.html");
        info.setQop("auth");
        info.setCnonce("0a4f113b");
        DigestAuthScheme scheme = new DigestAuthScheme(new Credentials("Mufasa", "Circle Of Life"));
        assertEquals("Authorization: Digest username=\"Mufasa\", realm=\"testrealm@host.com\", "
                     + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", uri=\"/dir/index.html\", "
                     + "algorithm=\"MD5\", qop=\"auth\", nc=00000001, cnonce=\"0a4f113b\", "
                     + "opaque=\"5ccc069c403ebaf9f0171e9517f40e41\", "
                     + "response=\"6629fae49393a05397450978507c4ef1\"",
                     scheme.getAuthorization(info));
        assertTrue(scheme.getAuthorization(info).contains(", nc=00000002, "));
    }

    @Test
    public void digestAnswersMd5SessAndNoQop() throws Exception {
        AuthInfo info = HttpResponseStreamTest.challenge("Digest realm=\"ipp\", nonce=\"n1\", algorithm=MD5-sess, qop=\"auth\"");
        String ha1 = md5(md5("lp:ipp:secret") + ":n1:" + info.getCnonce());
        String ha2 = md5("POST:/printers/lp");
        String header = new DigestAuthScheme(new Credentials("lp", "secret")).getAuthorization(info);
        assertTrue(header, header.contains("algorithm=\"MD5-sess\""));
        assertTrue(header, header.endsWith("response=\"" + md5(ha1 + ":n1:00000001:" + info.getCnonce() + ":auth:" + ha2) + "\""));

        info = HttpResponseStreamTest.challenge("Digest realm=\"ipp\", nonce=\"n1\"");
        assertEquals("Authorization: Digest username=\"lp\", realm=\"ipp\", nonce=\"n1\", uri=\"/printers/lp\", "
                     + "algorithm=\"MD5\", response=\"" + md5(md5("lp:ipp:secret") + ":n1:" + ha2) + "\"",
                     new DigestAuthScheme(new Credentials("lp", "secret")).getAuthorization(info));
    }

    @Test
    public void staleChallengeIsAnsweredWithoutAcquiringAgain() throws Exception {
        AuthInfo info = HttpResponseStreamTest.challenge("Digest realm=\"ipp\", nonce=\"n2\", stale=true");
        Credentials source = new Credentials("lp", "secret");
        String header = new DigestAuthScheme(source).getAuthorization(info);
        assertTrue(header, header.startsWith("Authorization: Digest username=\"lp\""));
        assertEquals(0, source.acquired);
    }

    @Test
    public void digestRefusesEmptyCredentialsAndUnsupportedChallenges() throws Exception {
        AuthInfo info = HttpResponseStreamTest.challenge("Digest realm=\"ipp\", nonce=\"n1\", qop=\"auth\"");
        assertEquals("", new DigestAuthScheme(new Credentials("lp", "")).getAuthorization(info));
        assertEquals("", new DigestAuthScheme(new Credentials("", "secret")).getAuthorization(info));

        assertUnsupported("Digest realm=\"ipp\", nonce=\"n1\", qop=\"auth-int\"");
        assertUnsupported("Digest realm=\"ipp\", nonce=\"n1\", algorithm=SHA-256");
    }

    private static void assertUnsupported(String challenge) throws Exception {
        try {
            new DigestAuthScheme(new Credentials("lp", "secret"))
                .getAuthorization(HttpResponseStreamTest.challenge(challenge));
            fail("answered: " + challenge);
        } catch (NoSuchAlgorithmException expected) {
        }
    }
}
