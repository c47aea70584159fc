// Backend replacement: the element vocabularies shared by the replies (data paths, user, hotlist ids, limits).
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.X;
import backend.State.Member;

/** Builds the elements that several parsers of the app read the same way. */
final class Elements {

	private Elements() {
	}

	static String photosPath(State s) {
		return s.base + "media/p";
	}

	static String videoPath(State s) {
		return s.base + "media/v";
	}

	/** Ends with "/": the Buzz and profile players append the audio file to it directly. */
	static String audioPath(State s) {
		return s.base + "media/a/";
	}

	static String attachmentPath(State s) {
		return s.base + "media/m";
	}

	/**
	 * A data element that both layouts of DataParser read: the attributes, path_config with
	 * user_source / operator_source / gifts_source / voicemail_source (nested layout), and
	 * vod_stream, gifts_source and the attachment paths directly under data (flat layout).
	 */
	static X data(State s) {
		return data(s, "data");
	}

	static X data(State s, String tag) {
		X data = new X(tag).a("path_photos", photosPath(s)).a("path_audios", audioPath(s)).a("query", "").a("response", "");
		X pathConfig = new X("path_config");
		pathConfig.add(source(s, "user_source"));
		pathConfig.add(source(s, "operator_source"));
		pathConfig.add(giftsSource(s));
		pathConfig.add(new X("voicemail_source").a("stream", s.base + "media/vm/").a("delete", s.base + "media/vm/delete/"));
		data.add(pathConfig);
		data.add(vodStream(s));
		data.add(giftsSource(s));
		data.add(new X("attachment_audio").a("path", attachmentPath(s)));
		data.add(new X("attachment_video").a("video_progressive", attachmentPath(s)));
		data.add(new X("attachment_photo").a("path", attachmentPath(s)));
		return data;
	}

	private static X source(State s, String tag) {
		return new X(tag).add(vodStream(s)).add(new X("audio_stream").a("path", audioPath(s)))
				.add(new X("photos").a("path", photosPath(s))).add(new X("attachment_audio").a("path", attachmentPath(s)))
				.add(new X("attachment_video").a("video_progressive", attachmentPath(s)))
				.add(new X("attachment_photo").a("path", attachmentPath(s)));
	}

	static X vodStream(State s) {
		return new X("vod_stream").a("video_progressive", videoPath(s)).a("video_iphone_file", videoPath(s))
				.a("video_messages_progressive", attachmentPath(s));
	}

	static X giftsSource(State s) {
		return new X("gifts_source").a("large", s.base + "media/gifts/large").a("thumbnail", s.base + "media/gifts/thumbnail")
				.a("badges", s.base + "media/gifts/badges");
	}

	private static String orEmpty(String v) {
		return v != null ? v : "";
	}

	/** The member as the viewer may see it (own fields only to the member itself). */
	static X user(State s, Member m, Member viewer) {
		return user(s, m, viewer, "user");
	}

	static X user(State s, Member m, Member viewer, String tag) {
		boolean self = viewer != null && viewer.id == m.id;
		X u = new X(tag).a("id", m.id).a("profilename", m.name).a("gender", m.gender).a("age", m.getAge())
				.a("country", m.country).a("location", m.location).a("current_location", m.currentLocation)
				.a("latitude", m.latitude).a("longitude", m.longitude).a("online", m.online ? 1 : 0)
				.a("dc_status", m.dcStatus).a("is_operator", m.operator ? 1 : 0).a("on_air", m.operator ? (m.onAir ? 1 : 0) : null)
				.a("operator_live_code", m.operatorLiveCode).a("account_type_id", m.isPremium() ? 2 : 1)
				.a("gender_preference", m.lookingFor).a("height", m.height).a("weight", m.weight).a("into", m.into)
				.a("build", m.build).a("ethnic", m.ethnic).a("body_hair", m.bodyHair).a("facial_hair", m.facialHair)
				.a("rating", m.rating).a("mobile", m.operator ? m.mobile : null);
		if (viewer != null && !self) {
			u.a("distance", distanceKm(viewer, m) + " km");
		}
		Integer rank = votingRank(s, m);
		if (rank != null) {
			u.a("voting_ranking", rank).a("change", 0);
		}
		if (self) {
			u.a("email", m.email).a("birthday", Backend.date(m.birthday)).a("wallet_balance", m.wallet)
					.a("unread_messages", s.unreadCount(m.id)).a("unread_flash_chat", unreadFlashChats(s, m.id))
					.a("content_marketing_allowed", m.contentMarketing).a("email_marketing_allowed", m.emailMarketing)
					.a("sms_marketing_allowed", m.smsMarketing).a("share_location", m.shareLocation)
					.a("location_accuracy", m.locationAccuracy).a("mobile", m.mobile).a("mobile_verified", m.mobile != null ? 1 : 0)
					.a("account_expires_date", m.isPremium() ? m.accountExpires : null)
					.a("telephony_account_id", m.id).a("telephony_account_pin", CallsApi.telephonyPin(s, m))
					// the own profile always carries these (empty when not chosen): the profile editor sends them back
					.a("build", orEmpty(m.build)).a("ethnic", orEmpty(m.ethnic)).a("body_hair", orEmpty(m.bodyHair))
					.a("facial_hair", orEmpty(m.facialHair));
		}
		if (m.shout != null) {
			u.add(new X("shout").a("date", m.shoutDate).text(m.shout));
		}
		State.Photo main = s.mainPhoto(m.id);
		if (main != null) {
			u.add(photoSizes(new X("photos"), main, ""));
		}
		if (m.audio != null) {
			u.add(new X("audio").a("date", m.audioDate).a("path", m.audio.substring(2)));
		}
		List<State.Video> videos = s.videos(m.id, false);
		if (!videos.isEmpty()) {
			State.Video v = videos.get(videos.size() - 1);
			u.add(new X("video").a("date", v.date).a("path", v.file.substring(2)));
		}
		boolean unlocked = self || (viewer != null && s.granted(m.id).contains(viewer.id));
		u.add(new X("private_gallery").a("photos", s.photos(m.id, true).size()).a("videos", s.videos(m.id, true).size())
				.a("unlocked", unlocked ? 1 : 0));
		List<State.Photo> publicPhotos = new ArrayList<>();
		for (State.Photo p : s.photos(m.id, false)) {
			if (p.approved) {
				publicPhotos.add(p);
			}
		}
		X gallery = new X("gallery").a("photos", publicPhotos.size());
		for (State.Photo p : publicPhotos) {
			gallery.add(photoSizes(new X("photo").a("main", p == main ? 1 : 0), p, ""));
		}
		u.add(gallery);
		u.add(giftsReceived(s, m.id));
		return u;
	}

	/** The four size attributes of a photo; prefix goes before each file name ("/" for parsers that join without one). */
	static X photoSizes(X e, State.Photo p, String prefix) {
		return e.a("small", prefix + p.file("s")).a("medium", prefix + p.file("m")).a("large", prefix + p.file("l"))
				.a("extra_large", prefix + p.file("xl"));
	}

	/** The gifts a member received, one element per kind with its count. */
	static X giftsReceived(State s, long member) {
		Map<Integer, Integer> counts = new LinkedHashMap<>();
		for (State.GiftSent g : s.giftsSent) {
			if (g.to == member) {
				counts.merge(g.giftId, 1, Integer::sum);
			}
		}
		X gifts = new X("gifts");
		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			State.Gift g = s.gift(e.getKey());
			if (g != null) {
				gifts.add(gift(g).a("count", e.getValue()));
			}
		}
		return gifts;
	}

	static X gift(State.Gift g) {
		return new X("gift").a("id", g.id).a("product_id", g.productId).a("path", g.path).a("points", g.points).text(g.description);
	}

	static X hotlistIds(State s, Member me) {
		X hotlist = new X("hotlist");
		for (Long id : s.hotlist(me.id)) {
			if (s.member(id) != null) {
				hotlist.add(new X("item").a("id", id));
			}
		}
		return hotlist;
	}

	/** The free messages of the day per type (basic members; premium members have no limits). */
	static X limits(State s, Member me) {
		X messages = new X("messages");
		if (!me.isPremium()) {
			Date validTo = endOfDay();
			for (Map.Entry<String, Integer> e : s.freeMessages.entrySet()) {
				messages.add(new X("limit").a("type", e.getKey()).a("all", e.getValue()).a("used", sentToday(s, me.id, e.getKey()))
						.a("valid_to", validTo));
			}
		}
		return new X("limits").add(messages);
	}

	static int sentToday(State s, long member, String type) {
		Date start = startOfDay();
		int n = 0;
		for (State.Message m : s.messages) {
			if (m.from == member && m.type.equals(type) && m.giftId == null && !m.date.before(start)) {
				n++;
			}
		}
		return n;
	}

	static int unreadFlashChats(State s, long member) {
		int n = 0;
		for (State.FlashChat f : s.flashChats) {
			if (f.to == member && f.viewed == null && !f.deleted) {
				n++;
			}
		}
		return n;
	}

	/** Place in this month's voting (females with votes), or null. */
	static Integer votingRank(State s, Member m) {
		List<Map.Entry<Long, Integer>> board = BrowseApi.leaderboard(s, m.gender, startOfMonth(new Date()), null);
		for (int i = 0; i < board.size(); i++) {
			if (board.get(i).getKey() == m.id) {
				return i + 1;
			}
		}
		return null;
	}

	static long distanceKm(Member a, Member b) {
		double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1, dLon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return Math.round(6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
	}

	static double distanceKm(double lat, double lon, Member b) {
		Member a = new Member();
		a.latitude = lat;
		a.longitude = lon;
		return distanceKm(a, b);
	}

	static Date startOfDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	static Date endOfDay() {
		return new Date(startOfDay().getTime() + 86400000L - 1000);
	}

	static Date startOfMonth(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Members visible to the viewer: not removed, not the viewer, no block either way. */
	static List<Member> visible(State s, Member viewer, Collection<Member> from) {
		List<Member> list = new ArrayList<>();
		for (Member m : from) {
			if (m.removed || (viewer != null && (m.id == viewer.id || s.blockedBetween(viewer.id, m.id)))) {
				continue;
			}
			list.add(m);
		}
		return list;
	}
}
