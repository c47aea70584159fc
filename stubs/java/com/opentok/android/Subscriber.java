// Stand-in for the OpenTok SDK Subscriber: a subscriber to a stream of the local session.
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    public Subscriber(Context context, Stream stream) {
        super(context, stream);
    }
}
