// Stand-in for Google Play services' GoogleCloudMessaging: reads the message type an intent
// carries and hands out a stable registration id made on this machine. Not the library.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    /** The type of a plain message; an intent without a "message_type" extra is one. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /** The same package and senders always give the same id. */
    public String register(String... senderIds) throws IOException {
        return "stub-regid-" + context.getPackageName() + "-" + String.join("-", senderIds);
    }
}
