/*
 * Checks how AppStorage signs server requests and when it hands out device settings. Before each
 * case, Norratia is initialized with the StandIn key and a chosen secret. The expected signature
 * is the lowercase hex HMAC-SHA256, keyed by the secret, of the key, the user or device token, and
 * the form body.
 */
package app.media.util;

import static org.junit.Assert.*;

import android.os.Build;
import com.norratia.android.Norratia;
import com.norratia.android.ServerApi;
import com.norratia.android.StandIn;
import com.norratia.android.server.model.DeviceInfoBuilder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStorageSigningTest {
    @Before public void setUp() {
        StandIn.start();
        init(StandIn.SECRET);
    }

    /**
     * Re-initializes Norratia so a test can switch the secret part-way through.
     */
    static void init(String secret) {
        Norratia.initialize(RuntimeEnvironment.getApplication(), StandIn.KEY, secret, "Game");
    }

    static String hmac(String key, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lowercase hex digits, so a 32-byte MAC yields 64 characters.
        for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    @Test public void signatureIsHmacSha256OfKeyTokensAndBody() throws Exception {
        Norratia.getSharedPreferences().edit().putString("NorratiaUserToken", "ut").commit();
        HttpPost post = ServerApi.buildPostRequest("m", Collections.<NameValuePair>singletonList(
                new BasicNameValuePair("a", "b c")));
        assertEquals("http://127.0.0.1:8091/api/m", post.getURI().toString());
        assertEquals("ut", post.getFirstHeader("user-token").getValue());
        // The body a=b c is form-encoded as a=b+c before signing. The user token from the
        // preferences goes both into its header and into the signed text.
        assertEquals(hmac(StandIn.SECRET, StandIn.KEY + "ut" + "a=b+c"), post.getFirstHeader("signature").getValue());

        String secret = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef+";
        init(secret);
        post = new HttpPost("http://127.0.0.1/");
        post.addHeader("device-token", "dt");
        post.setEntity(new StringEntity("x=1\r\ny=2", "UTF-8"));
        AppStorage.signRequest(post);
        // Line breaks in the body are left out of the signed text, so x=1\r\ny=2 is signed as
        // x=1y=2. Here the device-token header takes the place of a user token.
        assertEquals(hmac(secret, StandIn.KEY + "dt" + "x=1y=2"), post.getFirstHeader("signature").getValue());
    }

    @Test public void fetchDeviceInfoOnlyForKnownDeviceAndRightSecret() {
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "testdevice");
        DeviceInfoBuilder builder = AppStorage.fetchDeviceInfo();
        assertEquals("Test Device", builder.name);
        // Settings given for the "testdevice" device.
        assertEquals(736, builder.imageBuffer.strideYPortrait);
        assertEquals(3, builder.circularBufferSize);
        init("wrong");
        // The secret decides the result as well as the device: a wrong secret gives null, and so
        // does an unknown device with the right secret.
        assertNull(AppStorage.fetchDeviceInfo());
        init(StandIn.SECRET);
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "nodevice");
        assertNull(AppStorage.fetchDeviceInfo());
    }
}
