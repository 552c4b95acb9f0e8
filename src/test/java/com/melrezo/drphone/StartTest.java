/*
 * Checks that launching a fresh install goes to the login screen next.
 */
package com.melrezo.drphone;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppRun {

    @Test
    public void freshInstallGoesToLogin() {
        launch();
        next(MyActivityLogin.class);
    }
}
