/*
 * Feeds XML strings as UTF-8 streams to DirectEntitlementParser and checks the parsed sign-in
 * results: a token or an error code, and a non-numeric response code failing. It also checks the
 * escaping in the version-two credentials payload.
 */
package com.jalrevex.elviajero2014.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectEntitlementParserTest {

    private final DirectEntitlementParser _parser = new DirectEntitlementParser();

    private DirectEntitlementResponse parse(String xml) throws Exception {
        return _parser.parseSignInResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsTheTokenOrTheErrorCode() throws Exception {
        // Unknown elements such as other are skipped; the token comes from authToken, and with no
        // errorCode attribute the error code stays null.
        DirectEntitlementResponse signedIn = parse("<result httpResponseCode=\"200\"><other>x</other><authToken>abc</authToken></result>");
        assertEquals(200, signedIn.httpResponseCode);
        assertEquals("abc", signedIn.token);
        assertNull(signedIn.errorCode);

        // A self-closing result with an errorCode attribute gives that code, the status 401 and no
        // token.
        DirectEntitlementResponse refused = parse("<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>");
        assertEquals(401, refused.httpResponseCode);
        assertEquals("InvalidCredentials", refused.errorCode);
        assertNull(refused.token);
    }

    @Test
    public void aBadResponseCodeThrows() throws Exception {
        try {
            // "ok" cannot be parsed as a number, so the parser fails with a
            // DirectEntitlementParserException whose cause is the NumberFormatException.
            parse("<result httpResponseCode=\"ok\"/>");
            fail();
        } catch (DirectEntitlementParserException e) {
            assertEquals(NumberFormatException.class, e.getCause().getClass());
        }
    }

    @Test
    public void escapesTheCredentialsOfTheVersionTwoPayload() throws Exception {
        // & becomes &amp; and < becomes &lt; in both the address and the password.
        assertEquals("<credentials><emailAddress>a&amp;b</emailAddress><password>x&lt;y</password></credentials>",
                _parser.createCredentialsPayload("a&b", "x<y"));
    }
}
