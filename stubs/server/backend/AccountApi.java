// Backend replacement, account area: start-up config, login, registration, logout, password, own profile settings, pages, push subscription.
package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Backend.X;
import backend.State.Member;

final class AccountApi {

	private AccountApi() {
	}

	static void register() {
		Backend.onOpen(AccountApi::ipLocation, "user/ip_location");
		Backend.onOpen(AccountApi::version, "version/*");
		Backend.onOpen(AccountApi::initialize, "config/initialize");
		Backend.onOpen(AccountApi::nas, "nas", "utilities/nas_xml");
		Backend.onOpen(AccountApi::votePrices, "config/votes");
		Backend.onOpen(AccountApi::wallet, "config/wallet");
		Backend.on(AccountApi::config, "config", "mypage/config");
		Backend.on(AccountApi::status, "mypage/status");
		Backend.onOpen(AccountApi::login, "user/login");
		Backend.onOpen(AccountApi::registration, "user/register", "user/registration");
		Backend.onOpen(AccountApi::logout, "logout", "user/logout");
		Backend.onOpen(AccountApi::forgottenPassword, "forgotten_password", "user/forgotten_password");
		Backend.on(AccountApi::removeAccount, "user/remove_account");
		Backend.on(AccountApi::changePassword, "user/edit/change_password");
		Backend.on(AccountApi::editProfile, "mypage/edit/profile", "edit_profile/personal");
		Backend.on(AccountApi::shareLocation, "edit_profile/share_location");
		Backend.on(AccountApi::consent, "edit_profile/update");
		Backend.on(AccountApi::shout, "edit_profile/shout", "mypage/edit/shout");
		Backend.on(AccountApi::location, "edit_profile/location/*/*", "mypage/edit/location");
		Backend.onOpen(AccountApi::guidelines, "help/guidelines");
		Backend.onOpen(AccountApi::content, "content/*");
	}

	// ------------------------------------------------------------------ start-up

	/** A1: the default position for this address (the seed's, all requests come from loopback). */
	static Reply ipLocation(Req r) {
		Map<String, String> c = r.s.config;
		return Backend.xml(new X("data").a("latitude", c.get("ip_latitude")).a("longitude", c.get("ip_longitude"))
				.a("zoom", c.get("ip_zoom")).a("distance", c.get("ip_distance")));
	}

	/**
	 * The upgrade status for the app's version (a name like 1.0.0, or a version code): 0 when it is
	 * the newest, 5 (mandatory) below the minimum, else 3 (optional).
	 */
	private static int upgradeStatus(State s, String appVersion, boolean code) {
		String newest = s.config.get(code ? "newest_version_code" : "newest_version");
		if (appVersion == null || newest == null || compareVersions(appVersion, newest) >= 0) {
			return 0;
		}
		String minimum = s.config.get(code ? "minimum_version_code" : "minimum_version");
		if (minimum != null && compareVersions(appVersion, minimum) < 0) {
			return 5;
		}
		return 3;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parseLeadingInt(x[i]) : 0, q = i < y.length ? parseLeadingInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int parseLeadingInt(String s) {
		String digits = s.replaceAll("^([0-9]*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static X urls(State s) {
		return new X("urls").add(new X("url").a("name", "terms_and_conditions").text(s.base + "content/terms"))
				.add(new X("url").a("name", "privacy_policy").text(s.base + "content/privacy"));
	}

	/** A7 (NEW): version/<version><language>, e.g. version/1.0.0en. */
	static Reply version(Req r) {
		String v = r.seg(1).replaceAll("[a-z]+$", "");
		State s = r.s;
		X version = new X("version").a("status", upgradeStatus(s, v, false)).a("current_version", s.config.get("newest_version"))
				.leaf("location", s.config.get("app_location")).leaf("notes", s.config.get("release_notes"));
		return Backend.page(new X("data").add(version).add(urls(s)));
	}

	/** A6 (LEGACY): the app's version code is the URL's version segment. */
	static Reply initialize(Req r) {
		State s = r.s;
		X version = new X("version").a("upgrade_status", upgradeStatus(s, r.versionCode, true)).a("newest_version", s.config.get("newest_version"))
				.leaf("app_location", s.config.get("app_location")).leaf("release_notes", s.config.get("release_notes"));
		return Backend.page(new X("config").add(version).add(urls(s)));
	}

	/** A8: the NAS number plan; nas?CC= gives that country and the ZZ fallback, utilities/nas_xml all. */
	static Reply nas(Req r) {
		String cc = r.p("CC");
		X nas = new X("nas");
		for (State.NasCountry c : r.s.nas) {
			if (cc != null && !c.code.equalsIgnoreCase(cc) && !c.code.equals("ZZ")) {
				continue;
			}
			X country = new X("country").a("code", c.code).a("network-selection", String.valueOf(c.networkSelection));
			for (State.NasNetwork n : c.networks) {
				X network = new X("network").a("name", n.name);
				for (State.NasNumber num : n.numbers) {
					X number = new X("number").a("code", num.code).a("is_sms", String.valueOf(num.sms));
					for (Map.Entry<String, String> f : num.fields.entrySet()) {
						number.leaf(f.getKey(), f.getValue());
					}
					network.add(number);
				}
				country.add(network);
			}
			nas.add(country);
		}
		return Backend.page(nas);
	}

	/** A2: what a number of votes costs. */
	static Reply votePrices(Req r) {
		X votes = new X("votes");
		for (Map.Entry<Integer, Integer> e : r.s.votePrices.entrySet()) {
			votes.add(new X("vote").a("amount", e.getKey()).a("points", e.getValue()));
		}
		return Backend.page(Elements.data(r.s).add(votes));
	}

	/** A3: the point prices of paid actions (by product id) and the contributors. */
	static Reply wallet(Req r) {
		X products = new X("products");
		X contributors = new X("contributors");
		for (State.WalletProduct w : r.s.walletProducts) {
			X p = new X(w.contributor ? "contributor" : "product").a("content_id", w.contentId).a("product_id", w.productId)
					.a("rate", w.rate).text(w.description);
			(w.contributor ? contributors : products).add(p);
		}
		return Backend.page(Elements.data(r.s).add(products).add(contributors));
	}

	/** A4 / A5: the own member, profile choices, mobile settings, hotlist and message limits. */
	static Reply config(Req r) {
		Member me = r.member();
		State s = r.s;
		me.lastLogin = new Date();
		X data = Elements.data(s);
		data.add(Elements.user(s, me, me));
		X profileSettings = new X("profile_settings");
		for (Map.Entry<String, List<String>> e : s.profileSelects.entrySet()) {
			X select = new X("select").a("type", e.getKey());
			for (String o : e.getValue()) {
				select.add(new X("option").a("value", o));
			}
			profileSettings.add(select);
		}
		data.add(profileSettings);
		X mobile = new X("mobile_settings").add(new X("setting").a("id", "server_time").text(Backend.dateTime(new Date())));
		for (Map.Entry<String, String> e : s.mobileSettings.entrySet()) {
			mobile.add(new X("setting").a("id", e.getKey()).text(e.getValue()));
		}
		data.add(mobile);
		data.add(Elements.hotlistIds(s, me));
		data.add(Elements.limits(s, me));
		return Backend.page(data);
	}

	/** A12: new messages and wallet balance. */
	static Reply status(Req r) {
		Member me = r.member();
		return Backend.page(new X("status").add(new X("messages").a("new", r.s.unreadCount(me.id)))
				.add(new X("user").a("balance", me.wallet)));
	}

	// ------------------------------------------------------------------ login and account

	/**
	 * B1: e = AES("username=U&password=P[&device_id=D]"). The legacy client (it sends device_id)
	 * reads a response element, the new one a data element holding a response_body.
	 */
	static Reply login(Req r) {
		State s = r.s;
		Map<String, String> e = r.ePairs();
		boolean legacy = e.containsKey("device_id");
		Member m = s.member(nonNull(e.get("username")));
		if (m == null || !m.password.equals(e.get("password"))) {
			String message = "Wrong username or password";
			if (legacy) {
				return Backend.xml(Backend.body(200, Backend.response(0, message)));
			}
			return Backend.xml(Backend.body(1, new X("data").a("status", 0).a("message", message)
					.add(Backend.response(0, message))));
		}
		State.Session session = s.openSession(m);
		m.online = true;
		m.lastLogin = new Date();
		if (e.get("device_id") != null) {
			m.deviceId = e.get("device_id");
		}
		X inner = new X(legacy ? "response" : "response_body").a("status", 1).a("token", session.token).a("message", "")
				.a("nick", m.name).add(Elements.user(s, m, m)).add(Elements.hotlistIds(s, m)).add(Elements.limits(s, m));
		if (legacy) {
			return Backend.xml(Backend.body(200, inner));
		}
		return Backend.xml(Backend.body(1, new X("data").a("status", 1).a("token", session.token).a("message", "").a("nick", m.name)
				.a("path_photos", Elements.photosPath(s)).add(inner)));
	}

	/** B3: e = AES(query of the form's fields); a taken name or e-mail is refused with field errors. */
	static Reply registration(Req r) {
		State s = r.s;
		Map<String, String> e = r.ePairs();
		String name = nonNull(e.get("username")).trim();
		String password = nonNull(e.get("password"));
		String email = nonNull(e.get("email")).trim();
		Date birthday = parseDay(e.get("birthday"));
		X errors = new X("errors");
		int n = 0;
		if (name.length() < 3 || !name.matches("[A-Za-z0-9_.-]+")) {
			errors.add(field("username", "Choose a name of at least 3 letters or digits"));
			n++;
		} else if (s.member(name) != null) {
			errors.add(field("username", "This name is taken"));
			n++;
		}
		if (password.length() < 4) {
			errors.add(field("password", "The password needs at least 4 characters"));
			n++;
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			errors.add(field("email", "Enter a valid e-mail address"));
			n++;
		} else {
			for (Member m : s.members.values()) {
				if (!m.removed && email.equalsIgnoreCase(m.email)) {
					errors.add(field("email", "This e-mail address is already registered"));
					n++;
					break;
				}
			}
		}
		if (birthday == null) {
			errors.add(field("birthday", "Enter your date of birth"));
			n++;
		} else {
			Calendar adult = Calendar.getInstance();
			adult.add(Calendar.YEAR, -18);
			if (birthday.after(adult.getTime())) {
				errors.add(field("birthday", "You must be 18 or older"));
				n++;
			}
		}
		if (n > 0) {
			return Backend.xml(Backend.body(0, Backend.response(0, "Please check the fields marked").add(errors)));
		}
		Member m = new Member();
		m.id = s.nextId();
		m.name = name;
		m.password = password;
		m.email = email;
		m.birthday = birthday;
		m.gender = "f".equalsIgnoreCase(e.get("gender")) ? "f" : "m";
		m.lookingFor = e.get("gender_preference") != null ? e.get("gender_preference").toLowerCase()
				: (m.gender.equals("m") ? "f" : "m");
		m.country = e.getOrDefault("country_iso2", "GB");
		m.latitude = parseDouble(e.get("latitude"), Double.parseDouble(s.config.get("ip_latitude")));
		m.longitude = parseDouble(e.get("longitude"), Double.parseDouble(s.config.get("ip_longitude")));
		m.currentLocation = e.get("current_location");
		m.location = m.currentLocation;
		m.postcode = e.get("postcode");
		m.deviceId = e.get("device_id");
		m.emailMarketing = "1".equals(e.get("email_marketing_allowed")) ? 1 : 0;
		m.contentMarketing = "1".equals(e.get("content_marketing_allowed")) ? 1 : 0;
		m.created = new Date();
		m.wallet = Integer.parseInt(s.config.getOrDefault("welcome_points", "0"));
		m.dcStatus = 2;
		s.members.put(m.id, m);
		return Backend.done("Welcome, " + name + "!");
	}

	private static X field(String name, String message) {
		return new X("field").a("name", name).a("message", message);
	}

	/** B4: the session token ends; later URLs with it get the "log in again" answer. */
	static Reply logout(Req r) {
		State.Session session = r.s.sessions.get(r.cred);
		if (session != null && !session.ended) {
			session.ended = true;
			Member m = r.s.members.get(session.memberId);
			if (m != null && !hasLiveSession(r.s, m.id)) {
				m.online = false;
			}
		}
		return Backend.done("Logged out");
	}

	private static boolean hasLiveSession(State s, long member) {
		for (State.Session x : s.sessions.values()) {
			if (x.memberId == member && !x.ended) {
				return true;
			}
		}
		return false;
	}

	/** B2: NEW key=<name or e-mail>; LEGACY email=AES(name or e-mail). */
	static Reply forgottenPassword(Req r) {
		String key = r.p("key");
		if (key == null) {
			key = Backend.decrypt(r.p("email"));
			if (key == null) {
				key = r.p("email");
			}
		}
		key = nonNull(key).trim();
		for (Member m : r.s.members.values()) {
			if (!m.removed && (m.name.equalsIgnoreCase(key) || m.email.equalsIgnoreCase(key))) {
				// The reply says the password was sent, but no mail is sent here; only the match
				// is checked.
				return Backend.done("We have sent your password to " + m.email);
			}
		}
		return Backend.refused(0, "No member with this name or e-mail address");
	}

	/** B5: the member goes, and all its sessions with it. */
	static Reply removeAccount(Req r) {
		Member me = r.member();
		me.removed = true;
		me.online = false;
		for (State.Session x : r.s.sessions.values()) {
			if (x.memberId == me.id) {
				x.ended = true;
			}
		}
		return Backend.xml(Backend.body(200));
	}

	/** B6: e = AES("old_password=&new_password=&new_password_repeat="). */
	static Reply changePassword(Req r) {
		Member me = r.member();
		Map<String, String> e = r.ePairs();
		if (!me.password.equals(e.get("old_password"))) {
			return Backend.refused(0, "The current password is wrong");
		}
		String p = nonNull(e.get("new_password"));
		if (!p.equals(e.get("new_password_repeat"))) {
			return Backend.refused(0, "The new passwords differ");
		}
		if (p.length() < 4) {
			return Backend.refused(0, "The new password needs at least 4 characters");
		}
		me.password = p;
		return Backend.done("Password changed");
	}

	// ------------------------------------------------------------------ own profile

	/** C1 / C2 / C3: whichever profile fields the request carries. */
	static Reply editProfile(Req r) {
		Member me = r.member();
		Map<String, String> p = r.params;
		if (p.containsKey("birthday")) {
			Date d = parseDay(p.get("birthday"));
			if (d != null) {
				me.birthday = d;
			}
		}
		if (p.containsKey("latitude") && p.containsKey("longitude")) {
			me.latitude = parseDouble(p.get("latitude"), me.latitude);
			me.longitude = parseDouble(p.get("longitude"), me.longitude);
		}
		if (p.get("country_iso2") != null && !p.get("country_iso2").isEmpty()) {
			me.country = p.get("country_iso2");
		}
		me.dcStatus = r.pi("dc_status", me.dcStatus);
		if (p.containsKey("current_location")) {
			me.currentLocation = p.get("current_location");
			me.location = me.currentLocation;
		}
		if (p.get("gender_preference") != null) {
			me.lookingFor = p.get("gender_preference").toLowerCase();
		}
		if (p.containsKey("height")) {
			me.height = parseInteger(p.get("height"));
		}
		if (p.containsKey("weight")) {
			me.weight = parseInteger(p.get("weight"));
		}
		if (p.containsKey("into")) {
			me.into = parseInteger(p.get("into"));
		}
		if (p.containsKey("build")) {
			me.build = emptyToNull(p.get("build"));
		}
		if (p.containsKey("ethnic")) {
			me.ethnic = emptyToNull(p.get("ethnic"));
		}
		if (p.containsKey("body_hair")) {
			me.bodyHair = emptyToNull(p.get("body_hair"));
		}
		if (p.containsKey("facial_hair")) {
			me.facialHair = emptyToNull(p.get("facial_hair"));
		}
		me.locationAccuracy = r.pi("location_accuracy", me.locationAccuracy);
		return Backend.done("Profile updated");
	}

	/** C4: form share=0|1. */
	static Reply shareLocation(Req r) {
		Member me = r.member();
		me.shareLocation = r.pi("share", me.shareLocation) == 1 ? 1 : 0;
		return Backend.done("");
	}

	/** C5: key=content|email|sms, val=0|1. */
	static Reply consent(Req r) {
		Member me = r.member();
		int v = r.pi("val", -1);
		if (v != 0 && v != 1) {
			return Backend.refused(0, "Missing value");
		}
		switch (r.p("key", "")) {
			case "content":
				me.contentMarketing = v;
				break;
			case "email":
				me.emailMarketing = v;
				break;
			case "sms":
				me.smsMarketing = v;
				break;
			default:
				return Backend.refused(0, "Unknown setting");
		}
		return Backend.done("");
	}

	/** C6: the shout shows on the profile, the lists and the buzz. */
	static Reply shout(Req r) {
		Member me = r.member();
		String text = r.p("shout", "").trim();
		if (text.isEmpty()) {
			return Backend.refused(0, "The shout is empty");
		}
		me.shout = text;
		me.shoutDate = new Date();
		return Backend.done("Shout saved");
	}

	/** C7: edit_profile/location/<lat>/<lon> or mypage/edit/location?latitude=&longitude=. */
	static Reply location(Req r) {
		Member me = r.member();
		if (r.seg(0).equals("edit_profile")) {
			me.latitude = parseDouble(r.seg(2), me.latitude);
			me.longitude = parseDouble(r.seg(3), me.longitude);
		} else {
			me.latitude = parseDouble(r.p("latitude"), me.latitude);
			me.longitude = parseDouble(r.p("longitude"), me.longitude);
		}
		return Backend.done("");
	}

	// ------------------------------------------------------------------ pages

	/**
	 * A9 / A10: the request answers 1 (with the page as content text), and the web view then loads
	 * the same URL as a web page.
	 */
	static Reply guidelines(Req r) {
		String html = r.s.pages.getOrDefault("guidelines", "");
		// a web view asks for XHTML too; the app's own request (Java's default Accept names text/html) does not
		String accept = r.ex.getRequestHeaders().getFirst("Accept");
		if (accept != null && accept.contains("application/xhtml+xml")) {
			return Backend.html(html);
		}
		return Backend.xml(Backend.body(1, Backend.response(1, ""), new X("content").text(html)));
	}

	/** A10 / A11: terms, privacy ... as content text. */
	static Reply content(Req r) {
		String html = r.s.pages.get(r.seg(1));
		if (html == null) {
			return null;
		}
		return Backend.page(new X("content").text(html));
	}

	/** The same pages outside the API prefix: /content/<name> as content, /privacy as a web page. */
	static Reply sitePage(State s, String path) {
		String name = path.startsWith("content/") ? path.substring(8) : path;
		String html = s.pages.get(name);
		if (html == null) {
			return new Reply(404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
		}
		if (path.startsWith("content/")) {
			return Backend.page(new X("content").text(html));
		}
		return Backend.html(html);
	}

	/** K1: FILTER=<token or key>-1 subscribes the TOKEN, -0 unsubscribes. */
	static Reply pushSubscribe(Req r) {
		String filter = r.p("FILTER", "");
		String ref = filter.replaceAll("-[01]$", "");
		if (filter.endsWith("-0")) {
			r.s.pushSubscriptions.remove(ref);
		} else {
			r.s.pushSubscriptions.put(ref, r.p("TOKEN", ""));
		}
		return Backend.done("");
	}

	// ------------------------------------------------------------------ small parsers

	static String nonNull(String s) {
		return s == null ? "" : s;
	}

	static String emptyToNull(String s) {
		return s == null || s.isEmpty() || s.equals("null") ? null : s;
	}

	static Integer parseInteger(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	static double parseDouble(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** yyyy-M-d or yyyy/MM/dd. */
	static Date parseDay(String s) {
		if (s == null) {
			return null;
		}
		String[] p = s.trim().split("[-/]");
		if (p.length != 3) {
			return null;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			f.setLenient(false);
			return f.parse(p[0] + "-" + p[1] + "-" + p[2]);
		} catch (Exception e) {
			return null;
		}
	}

	static List<String> split(String csv) {
		List<String> list = new ArrayList<>();
		if (csv != null) {
			for (String x : csv.split(",")) {
				if (!x.trim().isEmpty()) {
					list.add(x.trim());
				}
			}
		}
		return list;
	}
}
