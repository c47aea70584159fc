// Backend replacement, calls area: VoIP service credentials and OpenTok video chat sessions (public presence, private calls, invites).
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Backend.X;
import backend.State.Member;

final class CallsApi {

	/** Seconds an OpenTok token is valid. */
	static final int TOKEN_SECONDS = 1800;

	private CallsApi() {
	}

	static void register() {
		Backend.on(CallsApi::voip, "services/voip", "voip");
		Backend.on(CallsApi::publicSession, "user/chat/get_session");
		Backend.on(CallsApi::createPrivateSession, "user/chat/private/create_session");
		Backend.on(CallsApi::privateSessionAccess, "user/chat/private/get_session_access");
		Backend.on(CallsApi::invite, "user/chat/private/invite");
	}

	// ------------------------------------------------------------------ VoIP

	/**
	 * J1-J4: SIP credentials of the member, and what its points buy at the per-minute rate (a
	 * target_id naming an offline host is refused); services/voip answers in data, voip in the
	 * response element.
	 */
	static Reply voip(Req r) {
		Member me = r.member();
		State s = r.s;
		int cost = Integer.parseInt(s.config.getOrDefault("voip_cost_per_minute", "10"));
		int units = cost > 0 ? me.wallet / cost : 0;
		String target = r.p("target_id");
		if (target != null && !target.isEmpty()) {
			Member host = null;
			for (Member m : s.members.values()) {
				if (target.equals(m.operatorLiveCode)) {
					host = m;
				}
			}
			if (host != null && (!host.online || host.removed)) {
				return Backend.refused(0, host.name + " is not available now");
			}
		}
		X payment = new X("payment").a("balance", me.wallet).a("cost", cost).a("max_duration", 3600).a("min_balance", cost)
				.a("min_duration", 60).a("possible_duration", Math.min(3600, units * 60)).a("min_units", 1).a("possible_units", units);
		X credentials = new X("credentials").a("username", String.valueOf(me.id)).a("password", sipPassword(s, me));
		X category = new X("category").a("main", target != null && !target.isEmpty() ? target : r.p("service_type", "cust2op"))
				.a("fallback", "NAS_VOIP_GENERAL");
		if (r.path.equals("voip")) {
			return Backend.page(Backend.response(1, "").a("path_photos", Elements.photosPath(s)).add(payment).add(credentials)
					.add(category));
		}
		return Backend.page(Elements.data(s).add(payment).add(credentials).add(category));
	}

	private static String sipPassword(State s, Member m) {
		return Integer.toHexString((s.billingKey + "/" + m.id + "/" + m.password).hashCode());
	}

	/**
	 * The member's PIN for the premium-rate lines (entered with the telephony account number,
	 * which is the member id): four digits fixed per member.
	 */
	static int telephonyPin(State s, Member m) {
		return 1000 + Math.floorMod((s.billingKey + "/pin/" + m.id).hashCode(), 9000);
	}

	// ------------------------------------------------------------------ OpenTok

	/**
	 * An OpenTok-style token ("T1==" + Base64 of a query string) for this session whose
	 * connection_data is what OpenTokSessionManager2 reads: "id=<profileId>,profileName=<name>".
	 */
	static String token(State s, String sessionId, Member m) {
		long now = System.currentTimeMillis() / 1000;
		String query = "session_id=" + enc(sessionId) + "&create_time=" + now + "&expire_time=" + (now + TOKEN_SECONDS)
				+ "&role=publisher&nonce=" + s.token(10) + "&connection_data=" + enc("id=" + m.id + ",profileName=" + m.name);
		return "T1==" + Base64.getEncoder().encodeToString(query.getBytes(StandardCharsets.UTF_8));
	}

	private static String enc(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static X opentok(State s, State.VideoSession session, Member me) {
		long expires = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
		X x = new X("opentok").leaf("session", session.sessionId).leaf("token", token(s, session.sessionId, me))
				.add(new X("expires").a("seconds", TOKEN_SECONDS).text(String.valueOf(expires)));
		if (session.reference != null) {
			x.leaf("reference", session.reference);
		}
		return x;
	}

	private static Reply error(String id, String message) {
		return Backend.xml(Backend.body(1, new X("error").a("id", id).a("message", message)));
	}

	/** J6: the one public session (presence of the members in video chat). */
	static Reply publicSession(Req r) {
		Member me = r.member();
		State s = r.s;
		State.VideoSession pub = null;
		for (State.VideoSession v : s.videoSessions) {
			if (v.isPublic) {
				pub = v;
			}
		}
		if (pub == null) {
			pub = new State.VideoSession();
			pub.sessionId = "2_MX" + s.token(24);
			pub.isPublic = true;
			pub.created = new Date();
			s.videoSessions.add(pub);
		}
		return Backend.page(opentok(s, pub, me));
	}

	private static State.VideoSession invitation(State s, long owner, long target) {
		State.VideoSession found = null;
		for (State.VideoSession v : s.videoSessions) {
			if (!v.isPublic && v.owner == owner && v.target == target) {
				found = v;
			}
		}
		return found;
	}

	/** J9: invite <target_id> to a private call; refused when the member is away or blocked. */
	static Reply invite(Req r) {
		Member me = r.member();
		State s = r.s;
		Member target = s.member(r.pl("target_id", -1));
		if (target == null || target.id == me.id) {
			return error("USER_NOT_FOUND", "This member is not available");
		}
		if (s.blockedBetween(me.id, target.id)) {
			return error("USER_BLOCKED", "You cannot call this member");
		}
		if (!target.online) {
			return error("USER_OFFLINE", target.name + " is not online");
		}
		State.VideoSession v = new State.VideoSession();
		v.owner = me.id;
		v.target = target.id;
		v.created = new Date();
		v.invited.add(target.id);
		s.videoSessions.add(v);
		return Backend.done("Invitation sent to " + target.name);
	}

	/** J7: the caller's private session with <target_id>; its reference lets the callee join. */
	static Reply createPrivateSession(Req r) {
		Member me = r.member();
		State s = r.s;
		Member target = s.member(r.pl("target_id", -1));
		if (target == null || target.id == me.id) {
			return error("USER_NOT_FOUND", "This member is not available");
		}
		if (s.blockedBetween(me.id, target.id)) {
			return error("USER_BLOCKED", "You cannot call this member");
		}
		State.VideoSession v = invitation(s, me.id, target.id);
		if (v == null || v.sessionId != null) {
			v = new State.VideoSession();
			v.owner = me.id;
			v.target = target.id;
			v.invited.add(target.id);
			s.videoSessions.add(v);
		}
		v.sessionId = "1_MX" + s.token(24);
		v.reference = s.token(12);
		v.created = new Date();
		return Backend.page(opentok(s, v, me));
	}

	/** J8: the callee joins the session of reference_id, owned by owner_id, that invited it. */
	static Reply privateSessionAccess(Req r) {
		Member me = r.member();
		State s = r.s;
		String reference = r.p("reference_id", "");
		long owner = r.pl("owner_id", -1);
		for (State.VideoSession v : s.videoSessions) {
			if (!v.isPublic && reference.equals(v.reference) && (v.owner == owner || owner < 0)
					&& (v.invited.contains(me.id) || v.owner == me.id)) {
				return Backend.page(opentok(s, v, me));
			}
		}
		return error("SESSION_NOT_FOUND", "This call is no longer available");
	}
}
