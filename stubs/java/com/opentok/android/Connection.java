// Stand-in for the OpenTok SDK Connection: one client's connection to a local session, with the data its token carried.
package com.opentok.android;

public class Connection {

    private final String connectionId;
    private final String data;

    Connection(String connectionId, String data) {
        this.connectionId = connectionId;
        this.data = data;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getData() {
        return data;
    }
}
