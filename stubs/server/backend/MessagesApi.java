// Backend replacement, messages area: inbox threads, sending (charged beyond the free allowance), gifts and kisses, read marks, deletes, private-album sharing, voicemail.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Backend.X;
import backend.State.Member;
import backend.State.Message;

final class MessagesApi {

	private MessagesApi() {
	}

	static void register() {
		Backend.on(MessagesApi::threads, "messaging/threads", "mypage/messaging/threads");
		Backend.on(MessagesApi::thread, "messaging/thread", "mypage/messaging/thread");
		Backend.on(MessagesApi::send, "messaging/send", "messaging/send/*", "mypage/messaging/send/*");
		Backend.on(MessagesApi::delete, "messaging/tools/delete", "mypage/messaging/tools/delete");
		Backend.on(MessagesApi::markRead, "messages/markasread/*", "mypage/messaging/tools/mark_read");
		Backend.on(MessagesApi::sharingLists, "mypage/private_sharing/lists/shared", "mypage/private_sharing/lists/received");
		Backend.on(MessagesApi::sharing, "mypage/private_sharing/grant", "mypage/private_sharing/revoke");
		Backend.on(MessagesApi::voicemails, "mypage/voicemail");
		Backend.on(MessagesApi::voicemailChange, "mypage/voicemail/delete", "mypage/voicemail/save");
	}

	// ------------------------------------------------------------------ threads

	/** The messages between me and the other member that I did not delete, newest first. */
	static List<Message> visibleThread(State s, long me, long other) {
		List<Message> list = new ArrayList<>();
		for (Message m : s.thread(me, other)) {
			if (!m.deletedFor.contains(me)) {
				list.add(m);
			}
		}
		list.sort(Comparator.comparing((Message m) -> m.date).thenComparing(m -> m.id).reversed());
		return list;
	}

	static X message(State s, Message m, long viewer) {
		boolean incoming = m.to == viewer;
		X x = new X("message").a("id", m.id).a("new", incoming && !m.read ? 1 : 0).a("date", m.date).a("type", m.type)
				.a("folder", incoming ? "inbox" : "outbox").leaf("subject", m.subject).leaf("body", m.body);
		if (m.attachmentType != null) {
			String path = m.attachmentType.equals("gift") ? m.attachmentPath : "/" + m.attachmentPath.substring(2);
			x.add(new X("attachment").a("type", m.attachmentType).a("path", path).a("path_th", path).a("file_available", 1));
		}
		return x;
	}

	private static X threadElement(State s, Member me, Member other, List<Message> messages, boolean all) {
		int unread = 0;
		for (Message m : messages) {
			if (m.to == me.id && !m.read) {
				unread++;
			}
		}
		X thread = new X("thread").a("new", unread).a("all", messages.size()).add(Elements.user(s, other, me, "target"));
		for (Message m : all ? messages : messages.subList(0, Math.min(1, messages.size()))) {
			thread.add(message(s, m, me.id));
		}
		return thread;
	}

	/** F7: one thread per member I talk with, latest first, each with its latest message. */
	static Reply threads(Req r) {
		Member me = r.member();
		State s = r.s;
		Map<Long, List<Message>> byOther = new LinkedHashMap<>();
		List<Message> mine = new ArrayList<>();
		for (Message m : s.messages) {
			if ((m.from == me.id || m.to == me.id) && !m.deletedFor.contains(me.id)) {
				mine.add(m);
			}
		}
		mine.sort(Comparator.comparing((Message m) -> m.date).thenComparing(m -> m.id).reversed());
		for (Message m : mine) {
			long other = m.from == me.id ? m.to : m.from;
			if (s.member(other) != null) {
				byOther.computeIfAbsent(other, k -> new ArrayList<>()).add(m);
			}
		}
		int page = r.pi("page", 1), perPage = 20;
		List<Long> others = new ArrayList<>(byOther.keySet());
		// new: the new messages of all threads (as a thread's own new), which the app shows as its unread count
		X threads = new X("threads").a("new", s.unreadCount(me.id)).a("all", others.size()).a("unread_messages", s.unreadCount(me.id));
		for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(others.size(), page * perPage); i++) {
			threads.add(threadElement(s, me, s.member(others.get(i)), byOther.get(others.get(i)), false));
		}
		return Backend.page(Elements.data(s).add(threads));
	}

	/** F1: the thread with target=<id>, also when no message exists yet. */
	static Reply thread(Req r) {
		Member me = r.member();
		Member other = r.s.member(r.pl("target", -1));
		if (other == null) {
			return Backend.refused(0, "This member is not available");
		}
		return Backend.page(Elements.data(r.s).add(threadElement(r.s, me, other, visibleThread(r.s, me.id, other.id), true)));
	}

	// ------------------------------------------------------------------ sending

	/** The wallet product whose rate a message costs (as the app's PointsCostResolver shows it). */
	static int priceProductId(String type, boolean senderFemale, boolean receiverFemale, boolean receiverOperator) {
		int[] ids;
		switch (type) {
			case "photo":
				ids = new int[] { 643, 642, 641, 640, 639, 638 };
				break;
			case "video":
				ids = new int[] { 649, 648, 647, 646, 645, 644 };
				break;
			case "audio":
				ids = new int[] { 637, 636, 635, 634, 633, 632 };
				break;
			default:
				ids = new int[] { 605, 603, 599, 600, 598, 604 };
		}
		int base = senderFemale ? 0 : 3;
		return ids[base + (receiverOperator ? 0 : receiverFemale ? 1 : 2)];
	}

	/** Points this message costs the sender: free within the day's allowance of a basic member, or for premium members. */
	static int messageCost(State s, Member from, Member to, String type) {
		if (!to.operator) {
			if (from.isPremium()) {
				return 0;
			}
			Integer free = s.freeMessages.get(type);
			if (free != null && Elements.sentToday(s, from.id, type) < free) {
				return 0;
			}
		}
		int productId = priceProductId(type, from.gender.startsWith("f"), to.gender.startsWith("f"), to.operator);
		for (State.WalletProduct w : s.walletProducts) {
			if (w.productId == productId) {
				return w.rate;
			}
		}
		return 0;
	}

	static String notEnoughPoints(int cost, int balance) {
		return "You have 0 points to spare: this costs " + cost + " points and your balance is " + balance + " points.";
	}

	/**
	 * F2 messaging/send/<type>?to_id=&subject=[&body=][&gift=] (+ a file part), F3 the kiss
	 * (gift 4), F4 messaging/send/?to_id=&body= (a private-album request).
	 */
	static Reply send(Req r) {
		Member me = r.member();
		State s = r.s;
		Member to = s.member(r.pl("to_id", -1));
		if (to == null || to.id == me.id) {
			return Backend.refused(0, "This member is not available");
		}
		if (s.blockedBetween(me.id, to.id)) {
			return Backend.refused(0, "You cannot send messages to this member");
		}
		String type = r.path.endsWith("messaging/send") ? null : r.seg[r.seg.length - 1];
		if (type == null) {
			return albumRequest(r, me, to);
		}
		if (!type.matches("text|photo|video|audio")) {
			return Backend.refused(0, "Unknown message type");
		}
		int giftId = r.pi("gift", 0);
		Message m = new Message();
		m.from = me.id;
		m.to = to.id;
		m.type = type;
		m.subject = r.p("subject", "");
		m.body = r.p("body", "");
		int cost;
		if (giftId != 0) {
			State.Gift gift = s.gift(giftId);
			if (gift == null) {
				return Backend.refused(0, "Unknown gift");
			}
			cost = gift.points;
			m.giftId = giftId;
			m.attachmentType = "gift";
			m.attachmentPath = gift.path;
			if (m.body.isEmpty()) {
				m.body = gift.description;
			}
		} else {
			Backend.Part file = type.equals("text") ? null : r.file(type, "attachment");
			if (!type.equals("text") && file == null) {
				return Backend.refused(0, "The " + type + " is missing");
			}
			if (type.equals("text") && m.body.trim().isEmpty()) {
				return Backend.refused(0, "The message is empty");
			}
			cost = messageCost(s, me, to, type);
			if (file != null) {
				m.attachmentType = type;
				m.attachmentPath = "m/" + s.nextId() + extension(file.fileName, type);
			}
		}
		if (cost > me.wallet) {
			return Backend.refused(0, notEnoughPoints(cost, me.wallet));
		}
		if (m.attachmentPath != null && m.giftId == null) {
			Backend.Part file = r.file(type, "attachment");
			s.putMedia(m.attachmentPath, file.type.contains("/") && !file.type.endsWith("*") ? file.type : mediaType(type), file.bytes);
		}
		me.wallet -= cost;
		m.points = cost;
		m.id = s.nextId();
		m.date = new Date();
		s.messages.add(m);
		if (m.giftId != null) {
			State.GiftSent g = new State.GiftSent();
			g.from = me.id;
			g.to = to.id;
			g.giftId = m.giftId;
			g.date = m.date;
			s.giftsSent.add(g);
		}
		return Backend.done(cost > 0 ? "Message sent for " + cost + " points" : "Message sent");
	}

	private static Reply albumRequest(Req r, Member me, Member owner) {
		State s = r.s;
		if (s.granted(owner.id).contains(me.id)) {
			return Backend.refused(2, owner.name + " already shares the private album with you");
		}
		s.requested(owner.id).add(me.id);
		Message m = new Message();
		m.id = s.nextId();
		m.from = me.id;
		m.to = owner.id;
		m.date = new Date();
		m.body = r.p("body", "");
		s.messages.add(m);
		return Backend.done("Your request was sent to " + owner.name);
	}

	static String extension(String fileName, String type) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0 && fileName.length() - dot <= 5) {
			return fileName.substring(dot).toLowerCase();
		}
		return type.equals("photo") ? ".jpg" : type.equals("video") ? ".mp4" : ".3gp";
	}

	static String mediaType(String type) {
		return type.equals("photo") ? "image/jpeg" : type.equals("video") ? "video/mp4" : "audio/3gpp";
	}

	// ------------------------------------------------------------------ tools

	/** F5: NEW target=<member> removes the thread for me; LEGACY id=<message> one message. */
	static Reply delete(Req r) {
		Member me = r.member();
		State s = r.s;
		int n = 0;
		if (r.p("target") != null) {
			for (Message m : s.thread(me.id, r.pl("target", -1))) {
				n += m.deletedFor.add(me.id) ? 1 : 0;
			}
		} else {
			long id = r.pl("id", -1);
			for (Message m : s.messages) {
				if (m.id == id && (m.from == me.id || m.to == me.id)) {
					n += m.deletedFor.add(me.id) ? 1 : 0;
				}
			}
		}
		return n > 0 ? Backend.done("Deleted") : Backend.refused(0, "Nothing to delete");
	}

	/** F6: the message and the earlier ones of its thread sent to me are read. */
	static Reply markRead(Req r) {
		Member me = r.member();
		State s = r.s;
		long id = r.seg(0).equals("messages") ? r.segLong(2, -1) : r.pl("id", -1);
		Message target = null;
		for (Message m : s.messages) {
			if (m.id == id) {
				target = m;
			}
		}
		if (target == null || (target.from != me.id && target.to != me.id)) {
			return Backend.refused(0, "Unknown message");
		}
		long other = target.from == me.id ? target.to : target.from;
		for (Message m : s.thread(me.id, other)) {
			if (m.to == me.id && !m.date.after(target.date)) {
				m.read = true;
			}
		}
		return Backend.done("");
	}

	// ------------------------------------------------------------------ private album sharing

	/**
	 * F8 shared: who may see my private album, and who asks to; F9 received: whose albums I may
	 * see, and where my request waits.
	 */
	static Reply sharingLists(Req r) {
		Member me = r.member();
		State s = r.s;
		boolean shared = r.path.endsWith("shared");
		List<Member> users = new ArrayList<>(), pending = new ArrayList<>();
		if (shared) {
			addMembers(s, me, s.granted(me.id), users);
			addMembers(s, me, s.requested(me.id), pending);
		} else {
			for (Member owner : s.members.values()) {
				if (s.granted(owner.id).contains(me.id)) {
					users.add(owner);
				} else if (s.requested(owner.id).contains(me.id)) {
					pending.add(owner);
				}
			}
			users = Elements.visible(s, me, users);
			pending = Elements.visible(s, me, pending);
		}
		X usersX = new X("users"), pendingX = new X("users_pending");
		for (Member m : users) {
			usersX.add(Elements.user(s, m, me));
		}
		for (Member m : pending) {
			pendingX.add(Elements.user(s, m, me));
		}
		return Backend.page(Elements.data(s).add(usersX).add(pendingX));
	}

	private static void addMembers(State s, Member me, Iterable<Long> ids, List<Member> into) {
		for (Long id : ids) {
			Member m = s.member(id);
			if (m != null && !s.blockedBetween(me.id, id)) {
				into.add(m);
			}
		}
	}

	/** F10: grant / revoke ?target_id=<member> for my private album. */
	static Reply sharing(Req r) {
		Member me = r.member();
		State s = r.s;
		Member m = s.member(r.pl("target_id", -1));
		if (m == null || m.id == me.id) {
			return Backend.refused(0, "This member is not available");
		}
		if (r.path.endsWith("grant")) {
			s.granted(me.id).add(m.id);
			s.requested(me.id).remove(m.id);
			return Backend.done(m.name + " may now see your private album");
		}
		s.granted(me.id).remove(m.id);
		s.requested(me.id).remove(m.id);
		return Backend.done(m.name + " may no longer see your private album");
	}

	// ------------------------------------------------------------------ voicemail

	/** F11 */
	static Reply voicemails(Req r) {
		Member me = r.member();
		State s = r.s;
		List<State.Voicemail> list = new ArrayList<>();
		for (State.Voicemail v : s.voicemails) {
			if (v.owner == me.id && !v.deleted) {
				list.add(v);
			}
		}
		list.sort(Comparator.comparing((State.Voicemail v) -> v.date).reversed());
		X messages = new X("messages");
		for (State.Voicemail v : list) {
			X x = new X("message").a("id", v.id).a("date", v.date).a("number", v.number).a("saved", v.saved ? 1 : 0)
					.a("new", v.isNew ? 1 : 0);
			Member from = s.member(v.from);
			if (from != null) {
				x.add(Elements.user(s, from, me));
			}
			messages.add(x);
		}
		return Backend.page(Elements.data(s).add(messages));
	}

	/** F12: ?message_id=<id> */
	static Reply voicemailChange(Req r) {
		Member me = r.member();
		long id = r.pl("message_id", -1);
		for (State.Voicemail v : r.s.voicemails) {
			if (v.id == id && v.owner == me.id && !v.deleted) {
				if (r.path.endsWith("delete")) {
					v.deleted = true;
					return Backend.done("Deleted");
				}
				v.saved = true;
				v.isNew = false;
				return Backend.done("Saved");
			}
		}
		return Backend.refused(0, "Unknown voicemail");
	}

	/** A voicemail file was fetched (played): it is no longer new. */
	static void voicemailPlayed(State s, long id) {
		for (State.Voicemail v : s.voicemails) {
			if (v.id == id) {
				v.isNew = false;
			}
		}
	}
}
