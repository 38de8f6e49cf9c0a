package nl.ixmeno.inceptionmms;

import org.junit.After;
import org.junit.Before;

import standin.server.StandInServer;

/** Base of the tests that run signed in as anna against the stand-in server. */
abstract class SignedInTest {

    protected StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn(server, "anna", "anna-secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
