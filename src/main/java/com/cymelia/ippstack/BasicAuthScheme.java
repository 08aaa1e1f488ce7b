/*
 * Builds a Basic Authorization header line by joining the source's username and password with a
 * colon and Base64-encoding the result. Runtime failures are rethrown unchanged.
 */
package com.cymelia.ippstack;

public class BasicAuthScheme extends AuthScheme {
    
    protected String authorizationHeader(CredentialsSource credentials,
					 AuthInfo authInfo) {
	try {
	    String name = credentials.getUsername();
	    String password = credentials.getPassword();
	    String encoded = Base64Encoder.encode(name + ":" + password);

	    return ("Authorization: Basic " + encoded);
	} catch (com.fourthpass.runtime.RuntimeFailure e) {
	    throw e;
	}
    }

    public BasicAuthScheme(CredentialsSource source) {
        super(source);
    }
}
