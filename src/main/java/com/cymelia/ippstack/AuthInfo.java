/*
 * Holds one server's authentication challenge. The constructor fixes the server and request
 * method, setters fill in the realm and the Basic or Digest parameters, and getters read them back
 * to build an Authorization header. The Digest scheme reads nonceCount, increments it and writes
 * it back here, so reusing one instance keeps the count rising across headers.
 */
package com.cymelia.ippstack;

public class AuthInfo {

    /** authType is "Basic" or "Digest" */
    private String authType;

    /** realm variables */
    private String realm;

    /** Digest Auth header */
    private int nonceCount;

    /** Digest Auth header */
    private String qop;

    /** Digest Auth header */
    private String nonce;

    /** Digest Auth header */
    private String method;

    /** Digest Auth header */
    private String domain;

    /** Digest Auth header */
    private String opaque;

    /** Digest Auth header */
    private boolean stale;

    /** Digest Auth header */
    private String algorithm;

    /** Digest Auth header */
    private String cnonce;

    /** server */
    private String server = null;

    public String toString() {

	// The 500 is only the starting capacity, and the buffer grows if the text is longer. Unset
	// fields print as null.
	StringBuffer res = new StringBuffer(500);
	res.append("server = ");
	res.append(this.server);
	res.append(", method = ");
	res.append(this.method);
	res.append(", realm = ");
	res.append(this.realm);
	res.append(", qop = ");
	res.append(this.qop);
	res.append(", nonce = ");
	res.append(this.nonce);
	res.append(", domain = ");
	res.append(this.domain);
	res.append(", opaque = ");
	res.append(this.opaque);
	res.append(", stale = ");
	res.append(this.stale);
	res.append(", algorithm = ");
	res.append(this.algorithm);
	res.append(", cnonce = ");
	res.append(this.cnonce);
	res.append(", nonce_count = ");
	res.append(this.nonceCount);
	res.append(", authType = ");
	res.append(this.authType);

	return res.toString();
    }


    public void setAuthType(String authType) {
	this.authType = authType;
    }

    public void setRealm(String realm) {
	this.realm = realm;
    }

    /**
     * There is no range check. The Digest scheme stores the incremented count here before sending
     * it, starting from the zero set in the constructor.
     */
    public void setNonceCount(int counter) {
	this.nonceCount = counter;
    }

    public void setCnonce(String cnonce) {
	this.cnonce = cnonce;
    }

    public void setQop(String qop) {
	this.qop = qop;
    }

    public void setAlgorithm(String alg) {
	this.algorithm = alg;
    }

    /**
     * When stale is true, AuthScheme.getAuthorization skips acquiring credentials and signs with
     * the current source as it is.
     */
    public void setStale(boolean stale) {
        this.stale = stale;
    }

    public void setOpaque(String opaque) {
        this.opaque = opaque;
    }

    public void setNonce(String noncestr) {
	this.nonce = noncestr;
    }

    public void setDomain(String domain) {
	this.domain = domain;
    }

    public String getAuthType() {
	return this.authType;
    }

    public String getDomain() {
	return this.domain;
    }

    public int getNonceCount() {
	return this.nonceCount;
    }

    public String getCnonce() {
	return this.cnonce;
    }

    public String getQop() {
	return this.qop;
    }

    public String getAlgorithm() {
	return this.algorithm;
    }

    public boolean isStale() {
        return this.stale;
    }

    public String getOpaque() {
        return this.opaque;
    }

    public String getNonce() {
        return this.nonce;
    }

    /**
     * Returns the same qop field as getQop.
     */
    public String getQopValue() {
        return this.qop;
    }

    public String getRealm() {
        return this.realm;
    }

    public String getMethod() {
        return this.method;
    }

    public String getServer() {
        return this.server;
    }

    /**
     * Every challenge field starts as null, false or zero, so a getter returns that default until
     * its setter runs. The method field is cleared first and then given the argument.
     */
    public AuthInfo(String server, String method) {
	this.method = null;
	this.realm = null;
	this.qop = null;
	this.nonce = null;
	this.domain = null;
	this.opaque = null;
	this.stale = false;
	this.algorithm = null;
	this.cnonce = null;
	this.nonceCount = 0;
	this.authType = null;
	this.method = method;
	this.server = server;
    }

}
