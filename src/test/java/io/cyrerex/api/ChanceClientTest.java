package io.cyrerex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.cyrerex.TestApp;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.model.Dict;
import io.cyrerex.model.Invite;
import io.cyrerex.model.Profile;
import io.cyrerex.model.User;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;

@RunWith(RobolectricTestRunner.class)
public class ChanceClientTest {

    @Before
    public void signedOut() {
        TestApp.signOut();
    }

    /**
     * Builds the login form as TestApp.signIn does, with device type 2, but without a push id.
     */
    private static Profile profile(String mobile, String code) {
        Profile profile = new Profile();
        profile.setMobilePhone(mobile);
        profile.setCode(code);
        profile.setDeviceType(2);
        return profile;
    }

    /**
     * The raw cast lets await's typed callback be passed to getRegCode whatever callback type it
     * declares.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void sendCode(String mobile) {
        Result sent = TestApp.await(cb -> ChanceClient.getRegCode(mobile, "mobile_code_login", (Callback) cb));
        assertEquals(1, sent.getStatus());
    }

    @Test
    public void logsInWithTheIssuedCodeAndReadsTheUser() {
        sendCode("13912340001");
        Result<Invite> login = TestApp.await(cb -> ChanceClient.login(
                profile("13912340001", TestApp.SERVER.codeFor("13912340001")), cb));
        assertEquals(1, login.getStatus());
        // The server lives for the whole JVM, so only a number no other test has used logs in as
        // new.
        assertTrue(login.getContent().getIsNew());
        // Only the token is set: queryCandidateInfo gets a null id and the server answers for the
        // token's user, as the id check below shows.
        CacheManager.setToken(login.getContent().getToken());

        Result<User> user = TestApp.await(cb -> ChanceClient.queryCandidateInfo(null, cb));
        assertEquals(1, user.getStatus());
        assertEquals(login.getContent().getId(), user.getContent().getBasic().getId());
        assertEquals("13912340001", user.getContent().getBasic().getMobilePhone());
    }

    @Test
    public void wrongCodeIsRefusedAndUnknownTokenExpires() {
        sendCode("13912340002");
        String code = TestApp.SERVER.codeFor("13912340002");
        // Picks a code that cannot match: "1111" if the issued one is "0000", otherwise "0000".
        String wrong = code.equals("0000") ? "1111" : "0000";
        Result<Invite> login = TestApp.await(cb -> ChanceClient.login(profile("13912340002", wrong), cb));
        assertEquals(300004, login.getStatus());

        // A token the server never issued: a query answers -6 and a refresh is refused with
        // 300007.
        CacheManager.setToken("no-such-token");
        Result<User> expired = TestApp.await(cb -> ChanceClient.queryCandidateInfo(null, cb));
        assertEquals(-6, expired.getStatus());
        Result<Invite> refused = TestApp.await(cb -> ChanceClient.refreshToken(null, cb));
        assertEquals(300007, refused.getStatus());
    }

    @Test
    public void dictionariesLoad() {
        Result<Dict> dict = TestApp.await(ChanceClient::getDict);
        assertEquals(1, dict.getStatus());
        assertFalse(dict.getContent().getProfession().isEmpty());
        Result<ArrayList<String>> professions = TestApp.await(ChanceClient::getDictProfession);
        assertEquals(1, professions.getStatus());
        assertNotNull(professions.getContent());
    }
}
