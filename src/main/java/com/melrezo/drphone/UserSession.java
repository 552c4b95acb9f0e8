package com.melrezo.drphone;

/**
 * Holds the user id sent with the session request.
 */
public final class UserSession {
    /**
     * Filled by UserSessionTask, and read when SessionRequest builds its parameters.
     */
    String userId = "";
    static UserSession instance;

}
