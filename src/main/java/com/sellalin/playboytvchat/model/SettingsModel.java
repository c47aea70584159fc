/*
 * Holds user preferences: credentials, the looking-for gender, notification, location and voice
 * switches, network and country codes, and a unit-system flag. getWeightUnit and getHeightUnit
 * derive a symbol from that flag, and the conversion and display methods branch on those symbols.
 * So a single call to setImperialOrMetric changes every converted result. Weights are passed in as
 * pounds and heights as centimetres. externalize does nothing, and internalize does nothing and
 * returns false.
 */
package com.sellalin.playboytvchat.model;

import android.content.Context;

import com.sellalin.common.dom.DocumentObject;

import java.text.DecimalFormat;

public class SettingsModel extends DocumentObject {
	public static final String TAG = "SettingsModel";
	// Serialization identifier
	private static final long serialVersionUID = -8326896928751433189L;
	
	public static final String KG_SYMBOL = "kg";
	public static final String POUND_SYMBOL = "lbs";
	public static final String CENTIMETER_SYMBOL = "cm";
	public static final String INCH_SYMBOL = "in";
	
	/**
	 * IMPERIAL is the default. The unit getters test only for equality with IMPERIAL, so any other
	 * int, not just METRIC, selects kilograms and centimetres.
	 */
	public static final int IMPERIAL = 0;
	public static final int METRIC = 1;
	private static float kgToPoundsFactor = 2.2046225f;
	private static float poundsToKgFactor = 0.45359236f;
	
	private int mImperialOrMetric = IMPERIAL;
	
	// Location Preference
	private boolean mAllowLocationServices = false;
	//The User Name
	private String mUsername = null;
	//The Password
	private String mPassword = null;
	//The Gender
	private String mGender = null;
	// Allow push notifications
	private boolean mNotificationsEnabled = true;
	// MNC
	private String mNetworkCode = null;
	// MCC
	private String mCountryCode = null;
	// Preferred Voice Connection
	private boolean mPreferredVoiceConnection = false;
	// Flirt Notifications
	private boolean mNotificationFlirtEnabled = true;
	// Hotlist Notifications
	private boolean mNotificationHotlistEnabled = true;
	
	/**
	 * The pattern has no decimals but has a grouping separator. Values under 1000 therefore format
	 * as plain whole numbers, while larger ones gain a separator, for example "1,235".
	 */
	private static final DecimalFormat wholeNumberFormat = new DecimalFormat("#,##0");
	
	/**
	 * Formats the value to a whole number and parses it back. Below 1000 this rounds, using
	 * DecimalFormat's default half-even rounding: 68.04 gives 68. From 1000 up, the grouped text
	 * does not parse, the exception is caught, and the pre-set truncated value is returned: 1234.6
	 * gives 1234.
	 */
	public static int roundToCeroDigit(float value) {
		int result = (int)value;
		try{
			result = (int)Float.valueOf(wholeNumberFormat.format(value)).floatValue();
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}	
	
	public static String convertCentimeterToFeetInches(float value) {
		int unit, decimal;
		
		// Converts centimetres to inches, then splits them into whole feet and leftover inches,
		// both truncated. For example, 180 cm is 70.87 in, which gives "5'10", with no inch mark.
		value *= 0.39370078740157477;		
		unit = (int) (value/12.0f);
		decimal = (int) (value%12.0f);
		
		return unit+"'"+ decimal;
	}	
	
	public SettingsModel() {
		super(TAG);
	}
	
	/**
	 * Converts only when the unit is kilograms: 150 lbs times 0.45359236 is 68.04, which rounds to
	 * 68. In imperial mode the input is returned unchanged.
	 */
	public int convertFromPounds(int pounds){
		if(getWeightUnit().equalsIgnoreCase(KG_SYMBOL))
			return roundToCeroDigit(pounds*poundsToKgFactor);
		else  
			return pounds;	
	}
	
	/**
	 * In metric mode the argument is multiplied by the kg-to-pounds factor: 68 gives 149.91, which
	 * rounds to 150. In imperial mode it is returned as is.
	 */
	public int convertToPounds(int kg){
		if(getWeightUnit().equalsIgnoreCase(KG_SYMBOL))
			return roundToCeroDigit(kg*kgToPoundsFactor);
		else
			return kg;
	}
	
	public Boolean getAllowLocationServices() {
		return mAllowLocationServices;
	}
	
	/**
	 * Imperial gives a feet'inches string such as "5'10". Metric gives the untouched centimetres,
	 * such as "180 cm".
	 */
	public String getConvertedHeight(int heightInCm){
		if(getHeightUnit().equalsIgnoreCase(INCH_SYMBOL)){
			return SettingsModel.convertCentimeterToFeetInches(heightInCm);
		}else{
			return heightInCm + " " + SettingsModel.CENTIMETER_SYMBOL ;
		}
	}
	
	/**
	 * Metric converts from pounds and gives, for example, "68 kg". Imperial gives, for example,
	 * "150 lbs".
	 */
	public String getConvertedWeight(int weightInLbs){
		if(getWeightUnit().equalsIgnoreCase(KG_SYMBOL)){
			return convertFromPounds(weightInLbs) + " " + SettingsModel.KG_SYMBOL ;
		}else{
			return weightInLbs + " " + SettingsModel.POUND_SYMBOL;
		}
	}
	
	public String getCountryCode() {
		return mCountryCode;
		
	}

	public String getHeightUnit(){
		return (mImperialOrMetric == IMPERIAL) ? INCH_SYMBOL : CENTIMETER_SYMBOL;
	}

	public int getImperialOrMetric(){
		return mImperialOrMetric;
	}
	
	public String getLookingFor(){
		return mGender;
	}
	
	public String getNetworkCode() {
		return mNetworkCode;
	}
	
	public Boolean getNotificationsEnabled() {
		return mNotificationsEnabled;
	}
	
	public String getPassword() {
		return mPassword;
	}

	public Boolean getPreferredVoiceConnection() {
		return mPreferredVoiceConnection;
	}
	
	public String getUsername() {
		return mUsername;
	}
	
	public String getWeightUnit(){
		return (mImperialOrMetric == IMPERIAL) ? POUND_SYMBOL : KG_SYMBOL;
	}
	
	/**
	 * Gets if The Username and Password were set and are not null or empty
	 */
	public boolean hasUsernameAndPassword() {
		return (mUsername != null && mUsername.length() > 0) && (mPassword != null && mPassword.length() > 0);
	}

	public boolean isImperial(){
		return mImperialOrMetric == IMPERIAL;
	}

	/**
	 * Gets if looking for female or male
	 */
	public boolean isLookingForGuys() {
		// Case-insensitive match on "male"; null or any other value gives false.
		return (mGender != null && mGender.equalsIgnoreCase("male"));
	}
	
	public boolean isNotificationFlirtEnabled() {
		return mNotificationFlirtEnabled;
	}
	
	public boolean isNotificationHotlistEnabled() {
		return mNotificationHotlistEnabled;
	}
	
	public void setAllowLocationServices(Boolean allowLocationServices) {
		mAllowLocationServices = allowLocationServices;
	}
	
	public void setCountryCode(String countryCode) {
		mCountryCode = countryCode;
	}
	
	public void setImperialOrMetric(int imperialOrMetric){
		mImperialOrMetric = imperialOrMetric;
	}
	
	public void setLookingFor(String gender){
		mGender = gender;
	}
	
	public void setNetworkCode(String networkCode) {
		mNetworkCode = networkCode;
	}
	
	public void setNotificationFlirtEnabled(boolean flirtEnabled) {
		mNotificationFlirtEnabled = flirtEnabled;
	}
	
	public void setNotificationHotlistEnabled(boolean hotlistEnabled) {
		mNotificationHotlistEnabled = hotlistEnabled;
	}
	
	public void setNotificationsEnabled(Boolean enabled) {
		mNotificationsEnabled = enabled;
	}
	
	public void setPassword(String password) {
		mPassword = password;
	}

	public void setPreferredVoiceConnection(Boolean usePreferredVoiceConnection) {
		mPreferredVoiceConnection = usePreferredVoiceConnection;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	/**
	 * Does nothing; no state is written.
	 */
	public void externalize(Context context) {
	}

	/**
	 * Does nothing and always reports false.
	 */
	public boolean internalize(Context context) {
		return false;
	}
}
