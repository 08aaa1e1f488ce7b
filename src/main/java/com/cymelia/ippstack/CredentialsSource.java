package com.cymelia.ippstack;

/**
 * The caller's source of a user name and password, handed to an AuthScheme.
 */
public interface CredentialsSource {

    /**
     * Gets the credentials for a realm on a server; true when none were given, e.g. cancelled.
     */
    boolean acquire(String realm, String server);

    /**
     * Called once acquire has returned.
     */
    void release();

    String getUsername();

    String getPassword();
}
