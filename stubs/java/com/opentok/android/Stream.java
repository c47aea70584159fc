// Stand-in for the OpenTok SDK Stream: a stream published by one connection of a local session.
package com.opentok.android;

public class Stream {

    private final Connection connection;
    private final PublisherKit publisher;

    Stream(Connection connection, PublisherKit publisher) {
        this.connection = connection;
        this.publisher = publisher;
    }

    boolean hasVideo() {
        return publisher.getPublishVideo();
    }
}
