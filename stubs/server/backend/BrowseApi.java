// Backend replacement, members area: profiles, browse and search lists, buzz, countries, hosts, voting leaderboard, hotlist, blocks, reports.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Backend.X;
import backend.State.Member;

final class BrowseApi {

	private BrowseApi() {
	}

	static void register() {
		Backend.on(BrowseApi::profile, "user/*");
		Backend.on(BrowseApi::details, "users/details");
		Backend.on(BrowseApi::browse, "users/browse", "users/*", "users/*/*/*");
		Backend.on(BrowseApi::search, "users/search");
		Backend.on(BrowseApi::nearTarget, "users/near_target/*/*/*");
		Backend.on(BrowseApi::buzz, "utilities/landing", "users/buzz");
		Backend.on(BrowseApi::countries, "utilities/countries");
		Backend.on(BrowseApi::cities, "utilities/cities");
		Backend.on(BrowseApi::lovescope, "dispatch/lovescope");
		Backend.on(BrowseApi::votingLeaderboard, "users/voting_leaderboard", "users/voting_leaderboard/winners");
		Backend.on(BrowseApi::hotlistList, "hotlist/list");
		Backend.on(BrowseApi::hotlistChange, "hotlist/add/*", "hotlist/remove/*");
		Backend.on(BrowseApi::legacyHotlist, "mypage/hotlist");
		Backend.on(BrowseApi::blockedList, "edit_profile/blocked_users/list", "mypage/blocked_users/list");
		Backend.on(BrowseApi::block, "edit_profile/blocked_users/block", "mypage/blocked_users/block");
		Backend.on(BrowseApi::unblock, "edit_profile/blocked_users/unblock", "mypage/blocked_users/unblock");
		Backend.on(BrowseApi::report, "utilities/report/user", "user/report");
	}

	// ------------------------------------------------------------------ profiles

	/** D1: user/<id>: one full user under data, its gifts and whether the viewer likes it. */
	static Reply profile(Req r) {
		long id = r.segLong(1, -1);
		Member m = r.s.member(id);
		if (m == null || (r.me != null && r.me.id != id && r.s.blockedBetween(r.me.id, id))) {
			return Backend.xml(Backend.body(1, Backend.response(0, "This member is not available")
					.add(new X("error").a("id", "USER_NOT_FOUND").a("message", "This member is not available"))));
		}
		boolean liked = r.me != null && r.s.hotlist(r.me.id).contains(id);
		return Backend.page(Elements.data(r.s).add(Elements.user(r.s, m, r.me)).add(Elements.giftsReceived(r.s, id))
				.add(new X("match").a("liked", liked ? 1 : 0)));
	}

	/** D2: users/details?User=<id> (legacy). */
	static Reply details(Req r) {
		Member m = r.s.member(r.pl("User", -1));
		if (m == null || (r.me != null && r.s.blockedBetween(r.me.id, m.id))) {
			return Backend.refused(0, "This member is not available");
		}
		return Backend.page(Elements.data(r.s).add(Elements.user(r.s, m, r.me)));
	}

	// ------------------------------------------------------------------ lists

	/**
	 * D3 users/browse?page=N&filters, D4 users/1?filterBy=&filters, D5 users/<page>[/<lat>/<lon>]?filterBy=N
	 * (the online feed: the members that filterBy selects, online first, nearest first).
	 */
	static Reply browse(Req r) {
		int page;
		boolean feed = false;
		if (r.seg(1).equals("browse")) {
			page = r.pi("page", 1);
		} else {
			page = (int) r.segLong(1, 1);
			feed = !r.params.containsKey("show") && !r.params.containsKey("g") && !r.params.containsKey("profilename");
		}
		Map<String, String> f = new LinkedHashMap<>(r.params);
		if (feed) {
			f.clear();
			f.put("online_first", "1");
			// the gallery filter's choice: 1 has photos, 2 online, 3 taking calls; 4 (distance) keeps the feed's own order
			int by = r.pi("filterBy", 0);
			if (by >= 1 && by <= 3) {
				f.put(new String[] { "with_photo", "online", "taking_calls" }[by - 1], "1");
			}
			if (r.seg.length == 4) {
				f.put("y", r.seg(2));
				f.put("x", r.seg(3));
			}
		}
		return list(r, filter(r.s, r.me, f), page, r.pi("limit", 30), "users");
	}

	/** D6: users/search/?profilename=&page=&limit= */
	static Reply search(Req r) {
		Map<String, String> f = new LinkedHashMap<>();
		f.put("profilename", r.p("profilename", ""));
		f.put("show", "b");
		return list(r, filter(r.s, r.me, f), r.pi("page", 1), r.pi("limit", 30), "users");
	}

	/** D7: users/near_target/<page>/<lat>/<lon>: nearest first. */
	static Reply nearTarget(Req r) {
		Map<String, String> f = new LinkedHashMap<>();
		f.put("nearby", "1");
		f.put("y", r.seg(3));
		f.put("x", r.seg(4));
		f.put("show", "b");
		return list(r, filter(r.s, r.me, f), (int) r.segLong(2, 1), 30, "users");
	}

	/** The members matching the filter string of UserFilterModel, in the order asked for. */
	static List<Member> filter(State s, Member viewer, Map<String, String> f) {
		String show = f.getOrDefault("show", "b");
		String name = f.get("profilename");
		List<Member> list = new ArrayList<>();
		for (Member m : Elements.visible(s, viewer, s.members.values())) {
			if (show.equals("u") && m.operator || show.equals("o") && !m.operator) {
				continue;
			}
			if (name != null && !name.isEmpty()) {
				if (!m.name.toLowerCase().contains(name.toLowerCase())) {
					continue;
				}
			}
			if (f.containsKey("g") && !f.get("g").isEmpty() && !m.gender.equalsIgnoreCase(f.get("g").substring(0, 1))) {
				continue;
			}
			if (name == null || name.isEmpty()) {
				int age = m.getAge();
				if (intOf(f.get("age_from"), 0) > age || intOf(f.get("age_to"), 1000) < age) {
					continue;
				}
				if (intOf(f.get("online"), 0) == 1 && !m.online) {
					continue;
				}
				if (intOf(f.get("taking_calls"), 0) == 1 && m.dcStatus != 3) {
					continue;
				}
				if (f.containsKey("dc_status") && intOf(f.get("dc_status"), m.dcStatus) != m.dcStatus) {
					continue;
				}
				if (intOf(f.get("with_photo"), 0) == 1 && s.mainPhoto(m.id) == null) {
					continue;
				}
				if (intOf(f.get("with_video"), 0) == 1 && s.videos(m.id, false).isEmpty()) {
					continue;
				}
				if (intOf(f.get("with_audio"), 0) == 1 && m.audio == null) {
					continue;
				}
				// the Unix time (seconds) from which on the member must have logged in
				long since = longOf(f.get("last_login_timestamp"), 0);
				if (since > 0 && !m.online && (m.lastLogin == null || m.lastLogin.getTime() < since * 1000)) {
					continue;
				}
				if (intOf(f.get("nearby"), 0) == 1 && f.get("y") != null && f.get("x") != null) {
					double km = Elements.distanceKm(AccountApi.parseDouble(f.get("y"), 0), AccountApi.parseDouble(f.get("x"), 0), m);
					if (km > intOf(f.get("nearby_limit"), 100)) {
						continue;
					}
				} else {
					if (f.get("country_code") != null && !f.get("country_code").isEmpty()
							&& !f.get("country_code").equalsIgnoreCase(m.country)) {
						continue;
					}
					if (f.get("city_id") != null && !f.get("city_id").isEmpty()) {
						Map<Long, String> cities = s.cities.get(m.country);
						String city = cities == null ? null : cities.get((long) intOf(f.get("city_id"), -1));
						if (city == null || !city.equalsIgnoreCase(m.location)) {
							continue;
						}
					}
				}
			}
			list.add(m);
		}
		List<Comparator<Member>> order = new ArrayList<>();
		if (intOf(f.get("online_first"), 0) == 1) {
			order.add(Comparator.comparing(m -> !m.online));
		}
		if (intOf(f.get("voicemail_first"), 0) == 1) {
			order.add(Comparator.comparing(m -> m.dcStatus != 2));
		}
		if (intOf(f.get("login_first"), 0) == 1) {
			order.add(Comparator.comparing((Member m) -> m.lastLogin == null ? 0L : m.lastLogin.getTime()).reversed());
		}
		if (intOf(f.get("new_first"), 0) == 1) {
			order.add(Comparator.comparing((Member m) -> m.created == null ? 0L : m.created.getTime()).reversed());
		}
		if (f.get("y") != null && f.get("x") != null) {
			double lat = AccountApi.parseDouble(f.get("y"), 0), lon = AccountApi.parseDouble(f.get("x"), 0);
			order.add(Comparator.comparing(m -> Elements.distanceKm(lat, lon, m)));
		}
		order.add(Comparator.comparing(m -> m.id));
		Comparator<Member> c = order.get(0);
		for (int i = 1; i < order.size(); i++) {
			c = c.thenComparing(order.get(i));
		}
		list.sort(c);
		return list;
	}

	private static long longOf(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static int intOf(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * DATA-N with the page of members as users (hosts included: the lists show only the users,
	 * and show=o asks for the hosts), and the hosts among them again as operators.
	 */
	static Reply list(Req r, List<Member> all, int page, int perPage, String listTag) {
		List<Member> operators = new ArrayList<>();
		for (Member m : all) {
			if (m.operator) {
				operators.add(m);
			}
		}
		X data = Elements.data(r.s);
		data.add(pageOf(r, all, page, perPage, listTag, "user", "all_users", "returned_users"));
		data.add(pageOf(r, operators, page, perPage, "operators", "operator", "all_operators", "returned_operators"));
		return Backend.page(data);
	}

	private static X pageOf(Req r, List<Member> all, int page, int perPage, String tag, String itemTag, String allAttr,
			String returnedAttr) {
		int from = Math.max(0, (page - 1) * perPage);
		List<Member> part = from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + perPage));
		X list = new X(tag).a(allAttr, all.size()).a(returnedAttr, part.size());
		for (Member m : part) {
			list.add(Elements.user(r.s, m, r.me, itemTag));
		}
		return list;
	}

	/**
	 * D8: the buzz: members with a profile audio, video, shout or photo, newest first. NEW
	 * (utilities/landing) lists them under data as audios/videos/shouts/photos, LEGACY
	 * (users/buzz) in a nested data as audios/videos/shouts/pictures.
	 */
	static Reply buzz(Req r) {
		State s = r.s;
		boolean legacy = r.seg(0).equals("users");
		String gender = r.p("gender");
		List<Member> members = new ArrayList<>();
		for (Member m : Elements.visible(s, r.me, s.members.values())) {
			if (gender == null || gender.isEmpty() || m.gender.equalsIgnoreCase(gender)) {
				members.add(m);
			}
		}
		int page = r.pi("page", 1);
		X audios = new X("audios"), videos = new X("videos"), shouts = new X("shouts"), photos = new X(legacy ? "pictures" : "photos");
		addBuzz(r, audios, members, m -> m.audio != null ? m.audioDate : null, page);
		addBuzz(r, videos, members, m -> {
			List<State.Video> v = s.videos(m.id, false);
			return v.isEmpty() ? null : v.get(v.size() - 1).date;
		}, page);
		addBuzz(r, shouts, members, m -> m.shout != null ? m.shoutDate : null, page);
		addBuzz(r, photos, members, m -> {
			State.Photo p = s.mainPhoto(m.id);
			return p == null ? null : p.date;
		}, page);
		X data = Elements.data(s);
		if (legacy) {
			data.add(new X("data").add(audios).add(videos).add(shouts).add(photos));
		} else {
			data.add(audios).add(videos).add(shouts).add(photos);
		}
		return Backend.page(data);
	}

	private static void addBuzz(Req r, X list, List<Member> members, java.util.function.Function<Member, Date> when, int page) {
		List<Member> with = new ArrayList<>();
		for (Member m : members) {
			if (when.apply(m) != null) {
				with.add(m);
			}
		}
		with.sort(Comparator.comparing((Member m) -> when.apply(m)).reversed());
		int perPage = 20, from = (page - 1) * perPage;
		for (int i = Math.max(0, from); i < Math.min(with.size(), from + perPage); i++) {
			list.add(Elements.user(r.s, with.get(i), r.me));
		}
	}

	/** D9 */
	static Reply countries(Req r) {
		X countries = new X("countries");
		for (Map.Entry<String, String> e : r.s.countries.entrySet()) {
			countries.add(new X("country").a("code", e.getKey()).text(e.getValue()));
		}
		return Backend.page(countries);
	}

	/** D10: country_code in lower case. */
	static Reply cities(Req r) {
		X cities = new X("cities");
		Map<Long, String> list = r.s.cities.get(r.p("country_code", "").toUpperCase());
		if (list != null) {
			for (Map.Entry<Long, String> e : list.entrySet()) {
				cities.add(new X("city").a("id", e.getKey()).text(e.getValue()));
			}
		}
		return Backend.page(cities);
	}

	/** D11: the hosts as the psychics list (offset / limit). */
	static Reply lovescope(Req r) {
		State s = r.s;
		List<Member> hosts = new ArrayList<>();
		for (Member m : s.members.values()) {
			if (m.operator && !m.removed) {
				hosts.add(m);
			}
		}
		hosts.sort(Comparator.comparing((Member m) -> !m.online).thenComparing(m -> m.id));
		int offset = r.pi("offset", 0), limit = r.pi("limit", 16);
		X operators = new X("operators");
		int returned = 0;
		for (int i = offset; i < Math.min(hosts.size(), offset + limit); i++) {
			Member m = hosts.get(i);
			State.Photo p = s.mainPhoto(m.id);
			X op = new X("operator").a("operator_live_code", m.operatorLiveCode).a("profile_name", m.name)
					.a("operator_sort", i + 1).a("online_status_psychic_phone", m.online ? 1 : 0);
			for (String spec : new String[] { "tarot", "love", "angel_cards", "clairvoyants", "healers", "mediums", "spirit_guides",
					"astrology" }) {
				op.a("specialism_" + spec, m.specialisms.contains(spec) ? 1 : 0);
			}
			op.leaf("about", m.shout != null ? m.shout : "");
			if (p != null) {
				op.add(new X("operator_picture").a("P320", p.file("l")).a("L320", p.file("xl")).a("Thumbnail", p.file("s")));
			}
			if (m.audio != null) {
				op.add(new X("operator_audio").a("path", m.audio.substring(2)));
			}
			List<State.Video> v = s.videos(m.id, false);
			if (!v.isEmpty()) {
				op.add(new X("operator_video").a("path", v.get(0).file.substring(2)).a("thumbnail", p != null ? p.file("m") : ""));
			}
			if (m.shout != null) {
				op.add(new X("operator_shout").a("created_on", Backend.dateTime(m.shoutDate)).text(m.shout));
			}
			operators.add(op);
			returned++;
		}
		X list = new X("operator_list").add(new X("operators_count").a("total", hosts.size()).a("returned", returned))
				.add(new X("vod_stream_config").a("video", Elements.videoPath(s) + "/"))
				.add(new X("path_config").a("cdn", s.base).a("photos", "media/p/").a("video", "media/v/").a("audio", "media/a/")
						.a("video_thumbnails", "media/p/"))
				.add(operators);
		return Backend.page(list);
	}

	// ------------------------------------------------------------------ voting

	/** Members of a gender by votes received in [from, to), most first. */
	static List<Map.Entry<Long, Integer>> leaderboard(State s, String gender, Date from, Date to) {
		Map<Long, Integer> totals = new LinkedHashMap<>();
		for (State.Vote v : s.votes) {
			if (v.date.before(from) || (to != null && !v.date.before(to))) {
				continue;
			}
			Member m = s.member(v.to);
			if (m != null && (gender == null || m.gender.equalsIgnoreCase(gender))) {
				totals.merge(v.to, v.amount, Integer::sum);
			}
		}
		List<Map.Entry<Long, Integer>> list = new ArrayList<>(totals.entrySet());
		list.sort(Map.Entry.<Long, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
		return list;
	}

	/** I8 this month's leaderboard; I9 winners of month/year. */
	static Reply votingLeaderboard(Req r) {
		State s = r.s;
		String gender = r.p("gender", "f");
		boolean winners = r.path.endsWith("winners");
		Calendar c = Calendar.getInstance();
		if (winners) {
			// the results shown in month M (the app labels them with the month before): that month's votes
			c.set(Calendar.DAY_OF_MONTH, 15);
			c.set(Calendar.YEAR, r.pi("year", c.get(Calendar.YEAR)));
			c.set(Calendar.MONTH, r.pi("month", c.get(Calendar.MONTH) + 1) - 1);
			c.add(Calendar.MONTH, -1);
		}
		Date from = Elements.startOfMonth(c.getTime());
		Calendar end = Calendar.getInstance();
		end.setTime(from);
		end.add(Calendar.MONTH, 1);
		Date to = end.getTime();
		List<Map.Entry<Long, Integer>> board = leaderboard(s, gender, from, to);
		int limit = winners ? Math.min(3, board.size()) : Math.min(100, board.size());
		// start_date: the month in which the voting began (its first vote), where browsing the results stops
		Date start = Elements.startOfMonth(new Date());
		for (State.Vote v : s.votes) {
			if (v.date.before(start)) {
				start = Elements.startOfMonth(v.date);
			}
		}
		X users = new X("users").a("all_users", board.size()).a("returned_users", limit)
				.a("time_left", Math.max(0, (to.getTime() - System.currentTimeMillis()) / 1000)).a("start_date", start.getTime() / 1000);
		for (int i = 0; i < limit; i++) {
			Member m = s.member(board.get(i).getKey());
			X u = Elements.user(s, m, r.me).a("voting_ranking", i + 1).a("change", 0);
			if (winners) {
				u.a("win_date", Backend.date(new Date(to.getTime() - 1000)));
			}
			users.add(u);
		}
		return Backend.page(Elements.data(s).add(users));
	}

	// ------------------------------------------------------------------ hotlist

	/** E1: whom I hotlisted, and who hotlisted me (hotlisted NEW, hotlisted_by LEGACY). */
	static X hotlists(Req r, boolean legacy) {
		Member me = r.member();
		State s = r.s;
		X hotlist = new X("hotlist");
		List<Member> mine = new ArrayList<>();
		for (Long id : s.hotlist(me.id)) {
			Member m = s.member(id);
			if (m != null) {
				mine.add(m);
			}
		}
		List<Member> admirers = new ArrayList<>();
		for (Member m : Elements.visible(s, me, s.members.values())) {
			if (s.hotlist(m.id).contains(me.id)) {
				admirers.add(m);
			}
		}
		hotlist.a("count", mine.size());
		for (Member m : mine) {
			hotlist.add(Elements.user(s, m, me));
		}
		X by = new X(legacy ? "hotlisted_by" : "hotlisted").a("count", admirers.size()).a("all", admirers.size());
		for (Member m : admirers) {
			by.add(Elements.user(s, m, me));
		}
		return Elements.data(s).add(hotlist).add(by);
	}

	static Reply hotlistList(Req r) {
		return Backend.page(hotlists(r, false));
	}

	/** E2 NEW: hotlist/add/<id>, hotlist/remove/<id>. */
	static Reply hotlistChange(Req r) {
		Member me = r.member();
		return changeHotlist(r.s, me, r.seg(1).equals("add"), r.segLong(2, -1));
	}

	private static Reply changeHotlist(State s, Member me, boolean add, long id) {
		Member m = s.member(id);
		if (m == null || m.id == me.id) {
			return Backend.refused(0, "This member is not available");
		}
		if (add) {
			s.hotlist(me.id).add(id);
			return Backend.done(m.name + " is on your hotlist");
		}
		s.hotlist(me.id).remove(id);
		return Backend.done(m.name + " is off your hotlist");
	}

	/** E1 / E2 LEGACY: mypage/hotlist, ?add=<id>, ?remove=<id>. */
	static Reply legacyHotlist(Req r) {
		Member me = r.member();
		if (r.p("add") != null) {
			return changeHotlist(r.s, me, true, r.pl("add", -1));
		}
		if (r.p("remove") != null) {
			return changeHotlist(r.s, me, false, r.pl("remove", -1));
		}
		return Backend.page(hotlists(r, true));
	}

	// ------------------------------------------------------------------ blocks and reports

	/** E3 */
	static Reply blockedList(Req r) {
		Member me = r.member();
		List<Member> blocked = new ArrayList<>();
		for (Long id : r.s.blocked(me.id)) {
			Member m = r.s.member(id);
			if (m != null) {
				blocked.add(m);
			}
		}
		X list = new X("blocked_users").a("all_users", blocked.size()).a("returned_users", blocked.size());
		for (Member m : blocked) {
			list.add(Elements.user(r.s, m, me));
		}
		return Backend.page(Elements.data(r.s).add(list));
	}

	/** E4: form blocked_user_id; 2 already blocked, 3 over the limit (basic / premium), 4 error. */
	static Reply block(Req r) {
		Member me = r.member();
		State s = r.s;
		Member m = s.member(r.pl("blocked_user_id", -1));
		if (m == null || m.id == me.id || m.operator) {
			return Backend.refused(4, "This member cannot be blocked");
		}
		if (s.blocked(me.id).contains(m.id)) {
			return Backend.refused(2, m.name + " is already blocked");
		}
		int limit = Integer.parseInt(s.config.getOrDefault(me.isPremium() ? "block_limit_premium" : "block_limit_basic", "100"));
		if (s.blocked(me.id).size() >= limit) {
			return Backend.refused(3, "You have blocked as many members as you may");
		}
		s.blocked(me.id).add(m.id);
		s.hotlist(me.id).remove(m.id);
		return Backend.done(m.name + " is blocked");
	}

	/** E5 */
	static Reply unblock(Req r) {
		Member me = r.member();
		long id = r.pl("blocked_user_id", -1);
		if (!r.s.blocked(me.id).remove(id)) {
			return Backend.refused(0, "This member was not blocked");
		}
		return Backend.done("Unblocked");
	}

	/** E6: form mem_id, message. */
	static Reply report(Req r) {
		Member me = r.member();
		Member m = r.s.member(r.pl("mem_id", -1));
		if (m == null) {
			return Backend.refused(0, "This member is not available");
		}
		State.Report rep = new State.Report();
		rep.from = me.id;
		rep.target = m.id;
		rep.message = r.p("message", "");
		rep.date = new Date();
		r.s.reports.add(rep);
		return Backend.done("Thank you, we will look into it");
	}
}
