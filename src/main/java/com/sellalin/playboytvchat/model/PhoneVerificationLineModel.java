/*
 * Holds one phone verification line (access code, number, tariff name and keyword) and checks
 * whether it can be used for a call or a text. A text line is a call line that also has a keyword.
 * The tariff name plays no part in either check.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class PhoneVerificationLineModel extends DocumentObject {

    public static final String TAG = "PhoneVerificationLineModel";

    private static final long serialVersionUID = 8949017198923878057L;

    private String mAccessCode = null;
    private String mNumber = null;
    private String mTariffName = null;
    private String mKeyword = null;

    public PhoneVerificationLineModel() {
        super(TAG);
    }

    public String getAccessCode() {
        return mAccessCode;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getTariffName() {
        return mTariffName;
    }

    /**
     * Access code and number must both be non-null and non-empty. Only length is tested, so a
     * string of spaces still passes.
     */
    public boolean isValidCallLine() {
        return mAccessCode != null && mAccessCode.length() > 0 && mNumber != null && mNumber.length() > 0;
    }

    public boolean isValidTextLine() {
        return isValidCallLine() && mKeyword != null && mKeyword.length() > 0;
    }

    public void setAccessCode(String accessCode) {
        mAccessCode = accessCode;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public void setTariffName(String tariffName) {
        mTariffName = tariffName;
    }
}
