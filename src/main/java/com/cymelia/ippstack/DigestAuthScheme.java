package com.cymelia.ippstack;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Builds a Digest Authorization header line from the challenge in AuthInfo, for qop absent or
 * "auth" and algorithm absent, MD5 or MD5-sess.
 */
public class DigestAuthScheme extends AuthScheme {

    /** number of times we have received the nonce */
    private int nonceCount;

    /** digester */
    private Digester digester;

    /** digest response value */
    private String response;

    private boolean initialized = false;

    private static final String MD5_ALGORITHM = "MD5";

    private static final boolean DEBUG = false;

    /**
     * Advances the stored count and loads it into nonceCount, which is sent as nc.
     */
    private void advanceNonceCount(AuthInfo authInfo) {
        this.nonceCount = authInfo.getNonceCount();
        authInfo.setNonceCount(++ this.nonceCount);
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    protected String authorizationHeader(CredentialsSource credentials,
                                         AuthInfo authInfo)
	throws IOException, NoSuchAlgorithmException {
	String space = ", ";
	String quote = "\"";
        String algorithmValue = null;

        // The count is taken before the credential check, and empty credentials return "" rather
        // than null.
        advanceNonceCount(authInfo);
        if (credentials.getUsername().length() == 0 || credentials.getPassword().length() == 0) {
            return "";
        }

	/** if qop is getting added, unsupported at this level */
	if ((null != authInfo.getQopValue()) &&
	    !authInfo.getQopValue().equalsIgnoreCase("auth")) {
	    // qop must be absent or exactly "auth" ignoring case, so "auth-int" or a list such as
	    // "auth,auth-int" throws.
	    throw new NoSuchAlgorithmException("qop=" + authInfo.getQopValue());
	}

	/** If algorithm is present, use only MD5 or MD5-sess */
	if ((null != authInfo.getAlgorithm()) &&
	    !authInfo.getAlgorithm().equals(MD5_ALGORITHM) &&
	    !authInfo.getAlgorithm().equals("MD5-sess")) {
	    // The algorithm name is matched case-sensitively.
	    throw new NoSuchAlgorithmException(authInfo.getAlgorithm());
	}

	/** algorithm and qop checks are done, proceed  to create HA1 */
	this.digester = new Digester();
	String HA1 = "";

	/**  HA1 == username:realm:passwd** */
	String toDigest = "";
	try {
	    toDigest = credentials.getUsername() + ":" + authInfo.getRealm() + ":" + credentials.getPassword();
	    // getBytes uses the platform default charset.
	    ByteArrayInputStream bytesToDigest = new ByteArrayInputStream (toDigest.getBytes());
	    HA1 = this.digester.digest (bytesToDigest);

	    /** If algorithm is MD5-sess  H(H(A1) + ":" + nonce + ":" +  cnonce)*/
	    if ((null != authInfo.getAlgorithm()) &&
	        authInfo.getAlgorithm().equals("MD5-sess")) {
	        // For MD5-sess, HA1 becomes H(H(user:realm:password):nonce:cnonce), so the cnonce must
	        // be set.
	        String toDigest2 = HA1 + ":" + authInfo.getNonce() + ":" + authInfo.getCnonce();
	        ByteArrayInputStream bytesToDigest2 = new ByteArrayInputStream (toDigest2.getBytes());
                HA1 = this.digester.digest (bytesToDigest2);
	        toDigest2 = null;
	    }

	    toDigest = null;

	    /** Compute HA2 */
	    String HA2 = "";

	    /** If algorithm is nul or "MD5"   H(Method + ":" +   digest-uri-value)*/
	    if (null == authInfo.getAlgorithm()) {
	        // An absent algorithm means MD5, and the header still names it.
	        algorithmValue = MD5_ALGORITHM;
	    } else {
	        algorithmValue = authInfo.getAlgorithm();
	    }

	    this.digester = new Digester();
	    // The digest-uri is the domain field: the URL's file part or the challenge's domain
	    // parameter.
	    toDigest = authInfo.getMethod() + ":" + authInfo.getDomain();

	    ByteArrayInputStream bytesToDigest3 = new ByteArrayInputStream (toDigest.getBytes());
	    HA2 = this.digester.digest (bytesToDigest3);
	    toDigest = null;

	    /** if qop is present    H(HA1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + H(HA2))*/
	    StringBuffer nc_val = new StringBuffer(Integer.toHexString(this.nonceCount));

	    // nc is 8 lowercase hex digits; a count of 26 gives 0000001a.
	    while (nc_val.length() < 8) {
		nc_val.insert(0, "0");
	    }

	    /** Generate the response based on whether qop is present */
	    String toDigest4;
	    // Without qop the response is H(HA1:nonce:HA2), and nc and cnonce are left out of both the
	    // digest and the header.
	    if (null == authInfo.getQopValue()) {
	        toDigest4 = HA1 + ":" + authInfo.getNonce() + ":" + HA2  ;
	    } else {
	        toDigest4 = HA1 + ":" + authInfo.getNonce() + ":" + nc_val.toString() + ":" + authInfo.getCnonce() + ":" + authInfo.getQopValue() + ":" + HA2;
	    }

	    ByteArrayInputStream bytesToDigest4 = new ByteArrayInputStream (toDigest4.getBytes());
	    this.response = this.digester.digest (bytesToDigest4);
	    toDigest4 = null;

	    /** quoted values for the header */
	    String quser = quote + credentials.getUsername() + quote;
	    String qrealm = quote + authInfo.getRealm() + quote;
	    String qnonce = quote + authInfo.getNonce() + quote;
	    String quri = quote + authInfo.getDomain() + quote;
	    String qresponse = quote + this.response + quote;
	    // This is built even when opaque is null but is appended only when present.
	    String qopaque = quote + authInfo.getOpaque() + quote;
            
	    String authstring = "Authorization: Digest username=" + quser + space +
		"realm=" + qrealm +  space +
		"nonce=" + qnonce + space +
		"uri=" + quri;
            
	    /* algorithm is always sent */
	    authstring += space + "algorithm=" + quote + algorithmValue + quote;

	    /**If qop or nonce-count is placed  as standalone parameter of the challenge,
	       they MUST also be placed as parameters of the response.*/
	    if (null != authInfo.getQopValue()) {
	        authstring  += space + "qop=" + quote + authInfo.getQopValue() + quote;
	        authstring  += space + "nc=" + nc_val.toString();
	        if (null != authInfo.getCnonce()) {
		    authstring += space + "cnonce=" + quote + authInfo.getCnonce() + quote;
		}
	    }

	    if (null != authInfo.getOpaque()) {
	        authstring += space +  "opaque=" + qopaque;
	    }
	    authstring += space + "response=" + qresponse;

	    return authstring;
	} catch (IOException e) {
	    throw e;
	} catch (NoSuchAlgorithmException e2) {
	    throw e2;
	}
    }

    public DigestAuthScheme(CredentialsSource source) {
        super(source);
    }
}
