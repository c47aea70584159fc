/*
 * Screen-side operations for OpenTok video chat, extending MvpView: session errors and model
 * updates, user profile, details and status, call start, end and accept, and progress display.
 */
package com.sellalin.playboytvchat.opentok;

import com.sellalin.playboytvchat.base.MvpView;
import com.sellalin.playboytvchat.model.OpenTokModel;
import com.opentok.android.Connection;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

public interface OpenTokView extends MvpView {

    void showSessionError();
    void showOpenTokModel(OpenTokModel model);
    void showUserProfile(OpenTokUser user, boolean sessionEnded);
    /**
     * Add and remove methods come in pairs for publisher streams, session streams and connections,
     * taking the same OpenTok objects that the session callbacks deliver.
     */
    void addPublisherStream(PublisherKit publisherKit, Stream stream);
    void onSessionConnected(Session session);
    void onConnectionAdded(Session session, Connection connection);
    void addSessionStream(Session s, Stream stream);
    void addSubscriber(SubscriberKit subscriberKit);
    void updateOpenTokModel(OpenTokModel openTokModel);
    void showUserDetails(OpenTokUser user);
    void showUserStatus(OpenTokUser user, boolean onCall);
    void removePublisherStream(PublisherKit publisherKit, Stream stream);
    void removeSessionStream(Session s, Stream stream);
    void onConnectionRemoved(Session s, Connection connection);
    void startCall(OpenTokUser user);
    void endCall(OpenTokUser user);
    void acceptCall(OpenTokUser user);
    void showProgress();
    void hideProgress();

}
