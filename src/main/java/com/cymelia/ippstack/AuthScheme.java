package com.cymelia.ippstack;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public abstract class AuthScheme {

    private CredentialsSource credentials;

    protected abstract String authorizationHeader(CredentialsSource credentials,
                                                  AuthInfo authInfo) throws IOException, NoSuchAlgorithmException;

    private CredentialsSource getCredentials() {
        return credentials;
    }

    /**
     * Returns null when acquire reports true. For a stale challenge, the source's credentials are
     * passed to authorizationHeader without acquiring them again.
     */
    public String getAuthorization( AuthInfo authInfo )
        throws IOException, NoSuchAlgorithmException {

        String authorizationHeader = null;
	CredentialsSource credentials = getCredentials();
	boolean result = false;
	if (!authInfo.isStale()) {
	    // need to know the server, too.
            result = credentials.acquire(authInfo.getRealm(), authInfo.getServer());
            credentials.release();
	}
        if (!result) {
	    authorizationHeader = authorizationHeader( credentials, authInfo );
	}
	return authorizationHeader;
    }

    public AuthScheme(CredentialsSource source) {
        this.credentials = source;
    }
}
