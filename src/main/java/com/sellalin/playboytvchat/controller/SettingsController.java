/*
 * Parses a settings response into several shared models: the user element into the login model,
 * profile_settings into the ItemRegistry, mobile_settings into MobileSettingsModel, and hotlist
 * items into the hotlist model. Several handlers carry state in fields (settingName,
 * profileSelection, profileSettings) from an element's start to its text, children or end, so the
 * nesting of elements decides where each value lands. MobileSettingsModel is reset when the
 * controller is built, while the registry and hotlist are reset when their elements start.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.ItemRegistry;
import com.sellalin.playboytvchat.model.MobileSettingsModel;
import com.sellalin.playboytvchat.model.ScoreRecord;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.user_managment.hotlist.HotlistModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsController extends DataParser implements UserParser.UserCallback{
	
	/**
	 * Patterns used by parseDate2; being static, they are shared by every instance.
	 */
	private static SimpleDateFormat dateTimeFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateTimeZoneFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz");
	private static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat timeFormat2  = new SimpleDateFormat("HH:mm");
	private LoginModel loginModel = null;
	private HotlistModel hotlistModel = null;
	private ItemRegistry profileSettings = null;
	private ScoreRecord profileSelection = null;
	private	MobileSettingsModel mobileSettings = null;
	private String settingName = null;

	public SettingsController(LoginModel loginModel) {
		super(loginModel,true);
		this.loginModel = loginModel;
		hotlistModel = ApplicationModel.getInstance().getHotlistModel();
		addChild(new UserParser(this));
		addChild(  buildProfileSettingsTask() );
		addChild(  createVodStreamNode() );
		XmlElementHandler hotlistParser = new XmlElementHandler("hotlist"){
			@Override
			public void onStartElement(){
				hotlistModel.reset();
			}
		};
		hotlistParser.addChild(new XmlElementHandler("item"){
			@Override
			public void onStartElement(){
				Long hotlistedUserId = getLongAttribute("id");
				UserModel hotlistedUser = new UserModel();
				hotlistedUser.setId(hotlistedUserId);
				hotlistModel.addHotlistUser(hotlistedUser);
				String message = "Hotlisted user added: "+hotlistedUserId;
			}
		});
		addChild( hotlistParser);
	}
	private XmlElementHandler  createVodStreamNode(){
		MobileSettingsModel.resetModel();
		mobileSettings = MobileSettingsModel.getInstance();
		XmlElementHandler vodStreamParser = new XmlElementHandler( "mobile_settings");
		vodStreamParser.addChild(new XmlElementHandler("setting"){
			
			@Override
			public void onStartElement(){
				// Kept in a field for onText of the same element.
				settingName = getStringAttribute("id");
			} // onStartElement()

			@Override
			public void onText(String value) {
				if (value != null) {
					value = value.trim();
					// The server_time setting is parsed as a date; every other setting must be an
					// integer, and a non-numeric value is silently dropped.
					if ((settingName != null) && (settingName.equalsIgnoreCase("server_time"))) {
						mobileSettings.setServerDate(parseDate2(value));
					} else if (settingName != null) {
						Integer settingValue = null;
						try {
							settingValue = Integer.parseInt( value );
						} catch (Exception e) {}
						if (settingValue != null) {
							mobileSettings.addSetting(settingName,settingValue);
						}
					}
				} // if (value != null)
			} // onText()
		});

		return vodStreamParser;
	}
	
	private XmlElementHandler buildProfileSettingsTask() {
		XmlElementHandler profileSettingsParser = new XmlElementHandler( "profile_settings"){
			@Override
			public void onStartElement(){
				// Cleared at each profile_settings start, so the registry holds only this
				// response's selections.
				ItemRegistry.reset();
				profileSettings = ItemRegistry.getInstance();
			}
		};
		XmlElementHandler selectParser = new XmlElementHandler( "select"){
			@Override
			public void onStartElement(){
				// Each select opens a record named by its type attribute; option children add
				// their value attributes, and the end adds the finished record to the registry.
				profileSelection = new ScoreRecord();
				String type = getStringAttribute("type");
				profileSelection.setName(type);
				profileSelection.getName();
			}
			@Override
			public void onEndElement() {
				profileSettings.addItem(profileSelection);
			}
		};
		selectParser.addChild(new XmlElementHandler("option"){
			@Override
			public void onStartElement(){
				String value = getStringAttribute("value");
				profileSelection.addValue(value);
			}
		});
		profileSettingsParser.addChild(selectParser);
		return profileSettingsParser;
	}

	@Override
	public void onEndElement() {
	}

	@Override
	public void onUserParsed(UserModel user) {
		loginModel.setUserModel(user);
	}
	private Date parseDate2(String date) {
		Date parsedDate = null;
		// 25 characters is the date-time pattern's 19 plus 6 for a zone; such values try the zone
		// pattern first, then the plain date-time pattern.
		int expectedLength = 25;
		int len = date.length();
		if (len==expectedLength){
			try {
				parsedDate = dateTimeZoneFormat2.parse(date);
				
			} catch (ParseException e1) {
				String message = "getDateAttribute: "+date;
				try{
					parsedDate = dateTimeFormat2.parse(date);
					String message2="Try full formatter: "+parsedDate;
				}catch(ParseException e2){
				}
			}
		}else{
			// Other lengths try date-time, then date only, then whole seconds since the epoch,
			// e.g. "60" gives 60000 ms; null is returned if all of them fail.
			try {
				parsedDate = dateTimeFormat2.parse(date);
			} catch (ParseException e) {
				try {
					parsedDate = dateFormat2.parse(date);
				} catch (ParseException e2) {
					try {
						Long epochTime = Long.parseLong(date);
						parsedDate = new Date();
						parsedDate.setTime(epochTime*1000);
						
					} catch (NumberFormatException e3) {
						String message = "parseDateString() unable to parse date ["+date+"]";
					}
				}
			}
		}
		return parsedDate;
	}

}
