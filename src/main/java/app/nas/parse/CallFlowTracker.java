package app.nas.parse;

/**
 * Tracker handed through the call flow (showCallFlow, login, buildCallFlowDialog ...). The callers
 * pass none and the flow calls nothing on it, so it declares no members.
 */
public interface CallFlowTracker {

}
