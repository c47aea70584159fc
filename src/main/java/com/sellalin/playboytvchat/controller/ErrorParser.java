/*
 * Root handler that records the id and message of an error element and also registers the caller's
 * child handler under the same root, so one response can carry an error, normal content or both.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.RootElementHandler;
import app.xml.XmlElementHandler;

public class ErrorParser extends RootElementHandler {
    private String errorCode = null;
    private String errorMessage = null;

    public ErrorParser(XmlElementHandler childHandler) {
        addChild(new XmlElementHandler("error") {
            @Override
            public void onStartElement() {
                setErrorCode(getStringAttribute("id"));
                setErrorMessage(getStringAttribute("message"));

                String message = "error detected: " + errorMessage;
            }
        });
        addChild(childHandler);
    }

    /**
     * True only for the id AUTHORISATION_REQUIRED in any letter case; false when no error was
     * parsed.
     */
    public boolean isAuthorisationRequired() {
        return errorCode != null && errorCode.equalsIgnoreCase("AUTHORISATION_REQUIRED");
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
