package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

/**
 * The lines offered for verifying a phone: the default dial line, a dial line and a text line.
 */
public class PhoneVerificationModel extends DocumentObject {
    private static final long serialVersionUID = 1L;

    public static final String TAG = "PhoneVerificationModel";

    private final PhoneVerificationLineModel defaultDialLine = new PhoneVerificationLineModel();
    private final PhoneVerificationLineModel dialLine = new PhoneVerificationLineModel();
    private final PhoneVerificationLineModel textLine = new PhoneVerificationLineModel();

    public PhoneVerificationModel() {
        super(TAG);
    }

    public PhoneVerificationLineModel getDefaultDialLine() {
        return defaultDialLine;
    }

    public PhoneVerificationLineModel getDialLine() {
        return dialLine;
    }

    public PhoneVerificationLineModel getTextLine() {
        return textLine;
    }
}
