/*
 * POST request for this device's encoder settings, built through ServerApi with the device, board
 * and SDK level as form fields.
 */
package com.norratia.android.server.api;

import android.os.Build;

import com.norratia.android.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the SDK's server for this device's encoder settings.
 */
public class DeviceInfoRequest extends HttpPost {
    public DeviceInfoRequest() {
        // ServerApi builds a separate request, and its URI, body and headers are copied here,
        // including the user-token header and any headers added during signing.
        HttpPost request = ServerApi.buildPostRequest("getDeviceInfo", parameters());
        setURI(request.getURI());
        setEntity(request.getEntity());
        setHeaders(request.getAllHeaders());
    }

    private static List<NameValuePair> parameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("device", Build.DEVICE));
        params.add(new BasicNameValuePair("board", Build.BOARD));
        // Sent as text, so SDK level 23 becomes "23".
        params.add(new BasicNameValuePair("sdk_version", String.valueOf(Build.VERSION.SDK_INT)));
        return params;
    }
}
