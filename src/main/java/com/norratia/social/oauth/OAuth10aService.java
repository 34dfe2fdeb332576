/*
 * Runs the OAuth 1.0a exchange: getRequestToken posts the callback to the api's request-token
 * endpoint, the user approves at getAuthorizationUrl, getAccessToken trades the request token and
 * verifier for an access token, and signRequest then authorizes each later call with it. Each of
 * these builds a fresh sorted parameter set with a new nonce and timestamp. It signs that set with
 * the consumer secret plus the secret of the token in play, which is empty for the request token,
 * and writes the result into an Authorization header. Token replies are read from form-style
 * bodies by two regexes.
 */
package com.norratia.social.oauth;

import android.util.Base64;

import com.norratia.social.auth.OAuth10aApi;
import com.norratia.social.exceptions.OAuthException;
import com.norratia.social.model.OAuthConfig;
import com.norratia.social.model.OAuthRequest;
import com.norratia.social.model.Response;
import com.norratia.social.model.Token;
import com.norratia.social.model.Verb;
import com.norratia.social.model.Verifier;
import com.norratia.social.utils.OAuthEncoder;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0a: a request token, the user's approval, then an access token. Every request carries an
 * Authorization header signed with HMAC-SHA1.
 */
public abstract class OAuth10aService extends OAuthService {
    /**
     * Captures the token value up to the next '&'. It needs at least one character, while the
     * secret pattern below also accepts an empty secret.
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("oauth_token=([^&]+)");
    private static final Pattern SECRET_PATTERN = Pattern.compile("oauth_token_secret=([^&]*)");

    private final OAuth10aApi api;
    private final OAuthConfig config;
    /**
     * One generator per service instance, shared by every nonce it makes.
     */
    private final Random random = new Random();

    public OAuth10aService(OAuth10aApi api, OAuthConfig config) {
        this.api = api;
        this.config = config;
    }

    public Token getRequestToken() {
        OAuthRequest request = new OAuthRequest(Verb.POST, api.getRequestTokenEndpoint());
        Map<String, String> oauthParams = createOAuthParams();
        oauthParams.put("oauth_callback", config.getCallback());
        // No token exists yet, so the signing key is the consumer secret followed by a bare '&'.
        addAuthorizationHeader(request, oauthParams, "");
        return extractToken(request.send());
    }

    @Override
    public Token getAccessToken(Token requestToken, Verifier verifier) {
        OAuthRequest request = new OAuthRequest(Verb.POST, api.getAccessTokenEndpoint());
        Map<String, String> oauthParams = createOAuthParams();
        oauthParams.put("oauth_token", requestToken.getToken());
        oauthParams.put("oauth_verifier", verifier.getValue());
        // The key now also holds the secret of the request token passed in, as getRequestToken
        // returned it.
        addAuthorizationHeader(request, oauthParams, requestToken.getSecret());
        return extractToken(request.send());
    }

    @Override
    public void signRequest(Token accessToken, OAuthRequest request) {
        Map<String, String> oauthParams = createOAuthParams();
        oauthParams.put("oauth_token", accessToken.getToken());
        // Only the header is added and the request is not sent here. Its URL, query and body
        // parameters must already be set, because the signature covers them.
        addAuthorizationHeader(request, oauthParams, accessToken.getSecret());
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        return api.getAuthorizationUrl(requestToken);
    }

    @Override
    public String getVersion() {
        return "1.0a";
    }

    private Map<String, String> createOAuthParams() {
        long timestamp = System.currentTimeMillis() / 1000;
        // A TreeMap keeps the keys sorted, which also fixes the order of the fields in the
        // Authorization header.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("oauth_consumer_key", config.getApiKey());
        // The nonce is the timestamp plus a random int, which may be negative: timestamp 1000 and
        // a draw of -7 give "993".
        params.put("oauth_nonce", String.valueOf(timestamp + random.nextInt()));
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", String.valueOf(timestamp));
        params.put("oauth_version", "1.0");
        return params;
    }

    private void addAuthorizationHeader(OAuthRequest request, Map<String, String> oauthParams, String tokenSecret) {
        // The signature is computed before it is added, so it never covers itself. The caller's
        // map is changed in place.
        oauthParams.put("oauth_signature", getSignature(request, oauthParams, tokenSecret));
        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> param : oauthParams.entrySet()) {
            // "OAuth " is six characters long, so a separator goes before every parameter but the
            // first. This gives OAuth oauth_consumer_key="k", oauth_nonce="n", ... with names and
            // values percent-encoded.
            if (header.length() > 6) {
                header.append(", ");
            }
            header.append(OAuthEncoder.encode(param.getKey())).append("=\"")
                    .append(OAuthEncoder.encode(param.getValue())).append('"');
        }
        request.addHeader("Authorization", header.toString());
    }

    // The base string is the method, the URL without its query and the sorted parameters (OAuth,
    // query and form body), each part encoded; the key is the consumer secret and the token secret.
    private String getSignature(OAuthRequest request, Map<String, String> oauthParams, String tokenSecret) {
        String url = request.getUrl();
        // Keyed by encoded name, so the normalized string comes out in sorted code-unit order. A
        // name seen again replaces the earlier value, and the OAuth parameters are put in last.
        Map<String, String> params = new TreeMap<String, String>();
        int query = url.indexOf('?');
        if (query >= 0) {
            // Pairs written into the URL are decoded and then re-encoded, so they match the
            // encoding of the separately held parameters. A pair without '=' gets an empty value.
            for (String pair : url.substring(query + 1).split("&")) {
                String[] nameValue = pair.split("=", 2);
                putEncoded(params, OAuthEncoder.decode(nameValue[0]),
                        nameValue.length > 1 ? OAuthEncoder.decode(nameValue[1]) : "");
            }
            url = url.substring(0, query);
        }
        putAllEncoded(params, request.getQuerystringParams());
        putAllEncoded(params, request.getBodyParams());
        putAllEncoded(params, oauthParams);
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(param.getKey()).append('=').append(param.getValue());
        }
        String baseString = request.getVerb().name() + "&" + OAuthEncoder.encode(url) + "&"
                + OAuthEncoder.encode(normalized.toString());
        String key = OAuthEncoder.encode(config.getApiSecret()) + "&" + OAuthEncoder.encode(tokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            // NO_WRAP keeps the Base64 text on one line so it fits in a header value. Any failure
            // here, including an unknown algorithm, becomes an OAuthException.
            return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new OAuthException("Error while signing the request", e);
        }
    }

    private static void putAllEncoded(Map<String, String> target, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            putEncoded(target, param.getKey(), param.getValue());
        }
    }

    private static void putEncoded(Map<String, String> target, String name, String value) {
        target.put(OAuthEncoder.encode(name), OAuthEncoder.encode(value));
    }

    private static Token extractToken(Response response) {
        String body = response.getBody();
        Matcher token = TOKEN_PATTERN.matcher(body);
        Matcher secret = SECRET_PATTERN.matcher(body);
        // Each pattern searches the whole body on its own, in any order. The captured values are
        // percent-decoded, and the raw body is kept in the Token.
        if (token.find() && secret.find()) {
            return new Token(OAuthEncoder.decode(token.group(1)), OAuthEncoder.decode(secret.group(1)), body);
        }
        // A body missing either field raises an OAuthException that quotes the whole body.
        throw new OAuthException("Response body is incorrect. Can't extract token and secret from this: '"
                + body + "'", null);
    }
}
