/*
 * Calls ConferenceServer.route directly to check who may call and how one conference alias maps to
 * a live conference. setUp starts a server on a free port and gets a bearer token by sending the
 * application's key pair as Basic credentials. userToken opens a session for an external id, and
 * ok() posts a request for the fixed alias as that user and fails the test unless the status is
 * 200.
 */
package standin.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the SDK's calls rest on: who may call, and one live conference per alias.
 */
public class ConferenceServerTest {

    private ConferenceServer server;
    private String bearer;

    @Before
    public void setUp() throws Exception {
        server = new ConferenceServer().start(0);
        bearer = "Bearer " + JSON.parseObject(server.route("POST", "/v1/oauth2/token", basic("YOUR_CONSUMER_KEY:YOUR_CONSUMER_SECRET"), null, "").body)
                .getString("access_token");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Base64-encodes the key:secret pair for a Basic Authorization header.
     */
    private static String basic(String pair) {
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes());
    }

    private String userToken(String externalId) {
        return JSON.parseObject(server.route("POST", "/v1/session", bearer, null, "{\"externalId\":\"" + externalId + "\"}").body)
                .getString("userToken");
    }

    private JSONObject ok(String path, String user) {
        ConferenceServer.Reply reply = server.route("POST", path, bearer, user, "{\"conferenceAlias\":\"coco-1\"}");
        // The reply body serves as the assertion message, so a failure shows the server's
        // explanation.
        assertEquals(reply.body, 200, reply.status);
        return JSON.parseObject(reply.body);
    }

    @Test
    public void callersMustHoldTheApplicationsTokensAndAUser() {
        // A wrong secret and a forged bearer each get 401, and an unknown user token gets 403.
        assertEquals(401, server.route("POST", "/v1/oauth2/token", basic("YOUR_CONSUMER_KEY:wrong"), null, "").status);
        assertEquals(401, server.route("POST", "/v1/session", "Bearer forged", null, "{}").status);
        assertEquals(403, server.route("POST", "/v1/conferences/create", bearer, "unknown-user", "{}").status);
        // The same external id yields the same user token every time.
        assertEquals(userToken("ann"), userToken("ann"));
    }

    @Test
    public void anAliasNamesOneLiveConferenceUntilItsLastMemberLeaves() {
        String ann = userToken("ann");
        String bob = userToken("bob");
        String id = ok("/v1/conferences/create", ann).getString("conferenceId");
        // A second create for the same alias returns the existing conference's id.
        assertEquals(id, ok("/v1/conferences/create", bob).getString("conferenceId"));

        JSONObject join = ok("/v1/conferences/" + id + "/join", ann);
        assertEquals("offer", join.getJSONObject("description").getString("type"));
        String bobOffer = ok("/v1/conferences/" + id + "/join", bob).getJSONObject("description").getString("sdp");
        // Bob's offer carries Ann's stream
        assertEquals(true, bobOffer.contains(" msid:" + join.getJSONArray("participants").getJSONObject(0).getString("participantId")));

        ok("/v1/conferences/" + id + "/leave", ann);
        // Leaving a second time gets 409.
        assertEquals(409, server.route("POST", "/v1/conferences/" + id + "/leave", bearer, ann, "{}").status);
        // With one member still inside, create keeps returning the same id.
        assertEquals(id, ok("/v1/conferences/create", ann).getString("conferenceId"));
        ok("/v1/conferences/" + id + "/leave", bob);
        // Once the last member has left, joining gets 409 and a new create returns a different id.
        assertEquals(409, server.route("POST", "/v1/conferences/" + id + "/join", bearer, ann, "{}").status);
        assertNotEquals(id, ok("/v1/conferences/create", ann).getString("conferenceId"));
    }
}
