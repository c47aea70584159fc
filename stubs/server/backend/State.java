// State of the backend replacement: members, sessions, messages, media, products ... in memory, loaded from the seed data file.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Everything the backend knows. Plain fields and getters: tests read them through Backend.get().
 * All changes happen under the lock of this object (the server takes it for every request).
 */
public class State {

	// ------------------------------------------------------------------ types

	public static class Member {
		public long id;
		public String name;
		public String password;
		public String email;
		/** "m" or "f" */
		public String gender;
		/** "m" or "f" */
		public String lookingFor;
		public Date birthday;
		public String country;
		public String location;
		public String currentLocation;
		public String postcode;
		public double latitude;
		public double longitude;
		public boolean online;
		/** 2 voicemail, 3 taking calls */
		public int dcStatus;
		public boolean operator;
		public String operatorLiveCode;
		public boolean onAir;
		/** 1 basic, 2 premium */
		public int accountType = 1;
		public Date accountExpires;
		public int wallet;
		public String shout;
		public Date shoutDate;
		public Integer height;
		public Integer weight;
		public Integer into;
		public String build;
		public String ethnic;
		public String bodyHair;
		public String facialHair;
		public int contentMarketing;
		public int emailMarketing;
		public int smsMarketing;
		public int shareLocation = 1;
		public int locationAccuracy = 1;
		public String mobile;
		public Double rating;
		public Date created;
		public Date lastLogin;
		/** Profile audio file (media name below a/), or null. */
		public String audio;
		public Date audioDate;
		public String deviceId;
		public boolean removed;
		/** Placeholder photo colour for photos seeded without a file. */
		public String colour = "#8080c0";
		/** Host specialisms for the psychics list (tarot, love, astrology ...). */
		public final Set<String> specialisms = new HashSet<>();

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPassword() {
			return password;
		}

		public String getGender() {
			return gender;
		}

		public int getWallet() {
			return wallet;
		}

		public boolean isOnline() {
			return online;
		}

		public boolean isOperator() {
			return operator;
		}

		public boolean isPremium() {
			return accountType == 2 && (accountExpires == null || accountExpires.after(new Date()));
		}

		public String getShout() {
			return shout;
		}

		public int getAge() {
			if (birthday == null) {
				return 0;
			}
			Calendar b = Calendar.getInstance();
			b.setTime(birthday);
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
			return age;
		}

		@Override
		public String toString() {
			return name + "#" + id;
		}
	}

	public static class Photo {
		public long id;
		public long owner;
		public boolean priv;
		public boolean main;
		public boolean approved = true;
		public Date date;

		/** Media file name of a size: s, m, l or xl. */
		public String file(String size) {
			return id + "_" + size + ".png";
		}

		public long getId() {
			return id;
		}

		public long getOwner() {
			return owner;
		}

		public boolean isPrivate() {
			return priv;
		}

		public boolean isMain() {
			return main;
		}
	}

	public static class Video {
		public long id;
		public long owner;
		public boolean priv;
		/** Media name below v/ */
		public String file;
		public Date date;

		public long getId() {
			return id;
		}

		public long getOwner() {
			return owner;
		}

		public boolean isPrivate() {
			return priv;
		}
	}

	public static class Message {
		public long id;
		public long from;
		public long to;
		public Date date;
		/** text, photo, video, audio */
		public String type = "text";
		public String subject = "";
		public String body = "";
		/** photo, video, audio, gift or null */
		public String attachmentType;
		/** Media name of the attachment (below m/), or the gift path. */
		public String attachmentPath;
		public Integer giftId;
		public int points;
		public boolean read;
		public final Set<Long> deletedFor = new HashSet<>();

		public long getId() {
			return id;
		}

		public long getFrom() {
			return from;
		}

		public long getTo() {
			return to;
		}

		public String getType() {
			return type;
		}

		public String getBody() {
			return body;
		}

		public Integer getGiftId() {
			return giftId;
		}

		public boolean isRead() {
			return read;
		}
	}

	public static class FlashChat {
		public long id;
		public long from;
		public long to;
		public int ttl;
		/** 1 photo */
		public int type = 1;
		/** Media name below f/ */
		public String media;
		public String comment;
		public Date created;
		public Date viewed;
		public boolean deleted;
		/** The token of user/quick_chat/view?e= */
		public String viewToken;

		public long getId() {
			return id;
		}

		public long getFrom() {
			return from;
		}

		public long getTo() {
			return to;
		}

		public Date getViewed() {
			return viewed;
		}

		public int getTtl() {
			return ttl;
		}
	}

	public static class Gift {
		public int id;
		public int productId;
		public String path;
		public int points;
		public String description;

		public int getId() {
			return id;
		}

		public int getPoints() {
			return points;
		}
	}

	public static class GiftSent {
		public long from;
		public long to;
		public int giftId;
		public Date date;

		public long getFrom() {
			return from;
		}

		public long getTo() {
			return to;
		}

		public int getGiftId() {
			return giftId;
		}
	}

	public static class Vote {
		public long from;
		public long to;
		public int amount;
		public int points;
		public Date date;

		public long getFrom() {
			return from;
		}

		public long getTo() {
			return to;
		}

		public int getAmount() {
			return amount;
		}
	}

	public static class Report {
		public long from;
		public long target;
		public String message;
		public Date date;

		public long getFrom() {
			return from;
		}

		public long getTarget() {
			return target;
		}

		public String getMessage() {
			return message;
		}
	}

	/** A Play product: points (kind "points") or a membership (kind "vip", quantity = months). */
	public static class Product {
		public String sku;
		public String kind;
		public int quantity;
		public String title;
		public String description;
		public String description2;
		public int discount;
		public String discountDescription;
		public boolean active = true;
		public String value;
		public String currency;

		public String getSku() {
			return sku;
		}

		public int getQuantity() {
			return quantity;
		}
	}

	/** A wallet price (config/wallet): product_id and rate in points. */
	public static class WalletProduct {
		public int contentId;
		public int productId;
		public int rate;
		public String description;
		public boolean contributor;
	}

	public static class Purchase {
		public String orderId;
		public long member;
		public String sku;
		public Date date;
		public int status;

		public String getOrderId() {
			return orderId;
		}

		public String getSku() {
			return sku;
		}

		public int getStatus() {
			return status;
		}
	}

	public static class Voicemail {
		public long id;
		public long owner;
		public long from;
		public String number;
		public Date date;
		public boolean saved;
		public boolean isNew = true;
		public boolean deleted;

		public long getId() {
			return id;
		}

		public boolean isSaved() {
			return saved;
		}

		public boolean isDeleted() {
			return deleted;
		}
	}

	public static class NasCountry {
		public String code;
		public boolean networkSelection;
		public final List<NasNetwork> networks = new ArrayList<>();
	}

	public static class NasNetwork {
		public String name;
		public final List<NasNumber> numbers = new ArrayList<>();
	}

	public static class NasNumber {
		public String code;
		public boolean sms;
		public final Map<String, String> fields = new LinkedHashMap<>();
	}

	public static class Session {
		public String token;
		public long memberId;
		public boolean ended;
		public Date created;

		public String getToken() {
			return token;
		}

		public long getMemberId() {
			return memberId;
		}

		public boolean isEnded() {
			return ended;
		}
	}

	/** An OpenTok session the backend handed out: the public chat, or a private call. */
	public static class VideoSession {
		public String sessionId;
		public String reference;
		public long owner;
		public long target;
		public boolean isPublic;
		public Date created;
		public final Set<Long> invited = new LinkedHashSet<>();

		public String getSessionId() {
			return sessionId;
		}

		public String getReference() {
			return reference;
		}

		public long getOwner() {
			return owner;
		}

		public long getTarget() {
			return target;
		}
	}

	public static class Media {
		public final String type;
		public final byte[] bytes;

		public Media(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}

		public byte[] getBytes() {
			return bytes;
		}
	}

	/** Chunks of a chunked upload in progress, by member and file name. */
	static class ChunkedUpload {
		int chunks;
		final Map<Integer, byte[]> parts = new HashMap<>();
	}

	// ------------------------------------------------------------------ the state

	/** http://127.0.0.1:port/ */
	public final String base;
	public final Map<Long, Member> members = new LinkedHashMap<>();
	public final List<Photo> photos = new ArrayList<>();
	public final List<Video> videos = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<FlashChat> flashChats = new ArrayList<>();
	/** member -> members on its hotlist */
	public final Map<Long, LinkedHashSet<Long>> hotlists = new HashMap<>();
	/** member -> members it blocked */
	public final Map<Long, LinkedHashSet<Long>> blocks = new HashMap<>();
	/** album owner -> members who may see the private album */
	public final Map<Long, LinkedHashSet<Long>> grants = new HashMap<>();
	/** album owner -> members who asked to see it */
	public final Map<Long, LinkedHashSet<Long>> accessRequests = new HashMap<>();
	public final List<Report> reports = new ArrayList<>();
	public final List<Gift> gifts = new ArrayList<>();
	public final List<GiftSent> giftsSent = new ArrayList<>();
	public final List<Vote> votes = new ArrayList<>();
	/** vote amount -> points */
	public final Map<Integer, Integer> votePrices = new LinkedHashMap<>();
	/** member -> nonce handed out for the next vote */
	public final Map<Long, String> voteNonces = new HashMap<>();
	public final List<Product> products = new ArrayList<>();
	public final List<WalletProduct> walletProducts = new ArrayList<>();
	public final List<Purchase> purchases = new ArrayList<>();
	public final List<Voicemail> voicemails = new ArrayList<>();
	public final List<NasCountry> nas = new ArrayList<>();
	public final Map<String, Session> sessions = new LinkedHashMap<>();
	public final List<VideoSession> videoSessions = new ArrayList<>();
	/** country code -> name */
	public final Map<String, String> countries = new LinkedHashMap<>();
	/** country code -> (city id -> name) */
	public final Map<String, Map<Long, String>> cities = new LinkedHashMap<>();
	/** profile select type -> options */
	public final Map<String, List<String>> profileSelects = new LinkedHashMap<>();
	/** mobile_settings ids -> values */
	public final Map<String, String> mobileSettings = new LinkedHashMap<>();
	/** message type -> free messages a day for basic members */
	public final Map<String, Integer> freeMessages = new LinkedHashMap<>();
	/** Start-up config (version, upgrade_status, app_location, release_notes, ip location ...). */
	public final Map<String, String> config = new LinkedHashMap<>();
	/** page name -> HTML */
	public final Map<String, String> pages = new LinkedHashMap<>();
	/** push subscriptions: FILTER -> TOKEN */
	public final Map<String, String> pushSubscriptions = new LinkedHashMap<>();
	/** media name (e.g. p/12_s.png) -> file */
	public final Map<String, Media> media = new HashMap<>();
	/** Every request as "METHOD /path?query", in order; the tests read it while the server adds to it. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	final Map<String, ChunkedUpload> chunkedUploads = new HashMap<>();
	public String billingKey;

	private long nextId = 1000;
	private final SecureRandom random = new SecureRandom();

	State(String base) {
		this.base = base;
	}

	// ------------------------------------------------------------------ getters for tests

	public Member member(String name) {
		for (Member m : members.values()) {
			if (m.name.equalsIgnoreCase(name) && !m.removed) {
				return m;
			}
		}
		return null;
	}

	public Member member(long id) {
		Member m = members.get(id);
		return m != null && !m.removed ? m : null;
	}

	public Map<Long, Member> getMembers() {
		return members;
	}

	public List<Message> getMessages() {
		return messages;
	}

	/** The messages between two members, oldest first. */
	public List<Message> thread(long a, long b) {
		List<Message> list = new ArrayList<>();
		for (Message m : messages) {
			if ((m.from == a && m.to == b) || (m.from == b && m.to == a)) {
				list.add(m);
			}
		}
		return list;
	}

	public int unreadCount(long member) {
		int n = 0;
		for (Message m : messages) {
			if (m.to == member && !m.read && !m.deletedFor.contains(member)) {
				n++;
			}
		}
		return n;
	}

	public Set<Long> hotlist(long member) {
		return hotlists.computeIfAbsent(member, k -> new LinkedHashSet<>());
	}

	public Set<Long> blocked(long member) {
		return blocks.computeIfAbsent(member, k -> new LinkedHashSet<>());
	}

	public Set<Long> granted(long owner) {
		return grants.computeIfAbsent(owner, k -> new LinkedHashSet<>());
	}

	public Set<Long> requested(long owner) {
		return accessRequests.computeIfAbsent(owner, k -> new LinkedHashSet<>());
	}

	public List<Report> getReports() {
		return reports;
	}

	public List<FlashChat> getFlashChats() {
		return flashChats;
	}

	public List<GiftSent> getGiftsSent() {
		return giftsSent;
	}

	public List<Vote> getVotes() {
		return votes;
	}

	public List<Purchase> getPurchases() {
		return purchases;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public List<Video> getVideos() {
		return videos;
	}

	public Map<String, Session> getSessions() {
		return sessions;
	}

	public List<VideoSession> getVideoSessions() {
		return videoSessions;
	}

	public List<String> getRequests() {
		return requests;
	}

	public Map<String, String> getPushSubscriptions() {
		return pushSubscriptions;
	}

	public Gift gift(int id) {
		for (Gift g : gifts) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	public Product product(String sku) {
		for (Product p : products) {
			if (p.sku.equals(sku)) {
				return p;
			}
		}
		return null;
	}

	public List<Photo> photos(long owner, boolean priv) {
		List<Photo> list = new ArrayList<>();
		for (Photo p : photos) {
			if (p.owner == owner && p.priv == priv) {
				list.add(p);
			}
		}
		return list;
	}

	public Photo mainPhoto(long owner) {
		Photo first = null;
		for (Photo p : photos) {
			if (p.owner == owner && !p.priv && p.approved) {
				if (p.main) {
					return p;
				}
				if (first == null) {
					first = p;
				}
			}
		}
		return first;
	}

	public List<Video> videos(long owner, boolean priv) {
		List<Video> list = new ArrayList<>();
		for (Video v : videos) {
			if (v.owner == owner && v.priv == priv) {
				list.add(v);
			}
		}
		return list;
	}

	/** True when either member blocked the other. */
	public boolean blockedBetween(long a, long b) {
		return blocked(a).contains(b) || blocked(b).contains(a);
	}

	// ------------------------------------------------------------------ helpers for the areas

	synchronized long nextId() {
		return ++nextId;
	}

	String token(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** A new session for the member; its token is the credential of later URLs. */
	Session openSession(Member m) {
		Session s = new Session();
		s.token = token(24);
		s.memberId = m.id;
		s.created = new Date();
		sessions.put(s.token, s);
		return s;
	}

	/** Stores a file and returns its media name. */
	String putMedia(String name, String type, byte[] bytes) {
		media.put(name, new Media(type, bytes));
		return name;
	}

	/** Stores the four sizes of a photo from one image file. */
	void putPhotoFiles(Photo p, String type, byte[] bytes) {
		for (String size : new String[] { "s", "m", "l", "xl" }) {
			putMedia("p/" + p.file(size), type, bytes);
		}
	}

	/** A plain solid-colour PNG. */
	static byte[] png(String colour, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.decode(colour));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A plain solid-colour JPEG. */
	static byte[] jpeg(String colour, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.decode(colour));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	Photo addPhoto(long owner, boolean priv, String type, byte[] bytes) {
		Photo p = new Photo();
		p.id = nextId();
		p.owner = owner;
		p.priv = priv;
		p.date = new Date();
		p.main = !priv && mainPhoto(owner) == null;
		photos.add(p);
		putPhotoFiles(p, type, bytes);
		return p;
	}

	// ------------------------------------------------------------------ seed

	static State load(File seed, String base) {
		State s = new State(base);
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("backend: cannot read the seed " + seed.getAbsolutePath(), e);
		}
		for (Element e : children(root)) {
			switch (e.getTagName()) {
				case "config":
					for (Element c : children(e)) {
						s.config.put(c.getTagName(), c.getTextContent().trim());
					}
					break;
				case "billing":
					s.billingKey = e.getAttribute("hmac_key");
					break;
				case "setting":
					s.mobileSettings.put(e.getAttribute("id"), e.getTextContent().trim());
					break;
				case "free_messages":
					s.freeMessages.put(e.getAttribute("type"), Integer.parseInt(e.getAttribute("per_day")));
					break;
				case "select":
					List<String> options = new ArrayList<>();
					for (Element o : children(e)) {
						options.add(o.getAttribute("value"));
					}
					s.profileSelects.put(e.getAttribute("type"), options);
					break;
				case "page":
					s.pages.put(e.getAttribute("name"), e.getTextContent().trim());
					break;
				case "country":
					s.countries.put(e.getAttribute("code"), e.getAttribute("name"));
					Map<Long, String> cities = new LinkedHashMap<>();
					for (Element c : children(e)) {
						cities.put(Long.parseLong(c.getAttribute("id")), c.getTextContent().trim());
					}
					s.cities.put(e.getAttribute("code"), cities);
					break;
				case "member":
					s.loadMember(e);
					break;
				case "gift":
					Gift g = new Gift();
					g.id = intAttr(e, "id", 0);
					g.productId = intAttr(e, "product_id", 0);
					g.path = e.getAttribute("path");
					g.points = intAttr(e, "points", 0);
					g.description = e.getTextContent().trim();
					s.gifts.add(g);
					String colour = attr(e, "colour", "#d04060");
					s.putMedia("gifts/large/" + g.path + ".jpg", "image/jpeg", jpeg(colour, 200, 200));
					s.putMedia("gifts/thumbnail/" + g.path + ".png", "image/png", png(colour, 64, 64));
					s.putMedia("gifts/badges/" + g.path + ".png", "image/png", png(colour, 32, 32));
					break;
				case "vote_price":
					s.votePrices.put(intAttr(e, "amount", 1), intAttr(e, "points", 0));
					break;
				case "product":
					Product p = new Product();
					p.sku = e.getAttribute("sku");
					p.kind = attr(e, "kind", "points");
					p.quantity = intAttr(e, "quantity", 0);
					p.title = attr(e, "title", null);
					p.description = attr(e, "description", null);
					p.description2 = attr(e, "description2", null);
					p.discount = intAttr(e, "discount", 0);
					p.discountDescription = attr(e, "discount_description", null);
					p.active = intAttr(e, "active", 1) == 1;
					p.value = attr(e, "value", null);
					p.currency = attr(e, "currency", null);
					s.products.add(p);
					break;
				case "wallet":
					WalletProduct w = new WalletProduct();
					w.contentId = intAttr(e, "content_id", 0);
					w.productId = intAttr(e, "product_id", 0);
					w.rate = intAttr(e, "rate", 0);
					w.contributor = intAttr(e, "contributor", 0) == 1;
					w.description = e.getTextContent().trim();
					s.walletProducts.add(w);
					break;
				case "nas":
					s.loadNas(e);
					break;
				case "hotlist":
					s.hotlist(longAttr(e, "member")).add(longAttr(e, "target"));
					break;
				case "block":
					s.blocked(longAttr(e, "member")).add(longAttr(e, "target"));
					break;
				case "grant":
					s.granted(longAttr(e, "owner")).add(longAttr(e, "member"));
					break;
				case "access_request":
					s.requested(longAttr(e, "owner")).add(longAttr(e, "member"));
					break;
				case "message":
					Message m = new Message();
					m.id = s.nextId();
					m.from = longAttr(e, "from");
					m.to = longAttr(e, "to");
					m.date = dateAttr(e, "date");
					m.type = attr(e, "type", "text");
					m.subject = attr(e, "subject", "");
					m.body = e.getTextContent().trim();
					m.read = intAttr(e, "read", 0) == 1;
					if (e.hasAttribute("gift")) {
						m.giftId = intAttr(e, "gift", 0);
						m.attachmentType = "gift";
						m.attachmentPath = s.gift(m.giftId).path;
						if (m.body.isEmpty()) {
							m.body = s.gift(m.giftId).description;
						}
					}
					s.messages.add(m);
					break;
				case "flash_chat":
					FlashChat f = new FlashChat();
					f.id = s.nextId();
					f.from = longAttr(e, "from");
					f.to = longAttr(e, "to");
					f.ttl = intAttr(e, "ttl", 5);
					f.comment = attr(e, "comment", null);
					f.created = dateAttr(e, "date");
					f.viewToken = s.token(20);
					f.media = s.putMedia("f/" + f.id + ".jpg", "image/jpeg", jpeg(attr(e, "colour", "#60a0a0"), 320, 480));
					s.flashChats.add(f);
					break;
				case "voicemail":
					Voicemail v = new Voicemail();
					v.id = s.nextId();
					v.owner = longAttr(e, "owner");
					v.from = longAttr(e, "from");
					v.number = attr(e, "number", "");
					v.date = dateAttr(e, "date");
					s.voicemails.add(v);
					s.putMedia("vm/" + v.id, "audio/3gpp", placeholderBytes("voicemail " + v.id));
					break;
				case "vote":
					Vote vote = new Vote();
					vote.from = longAttr(e, "from");
					vote.to = longAttr(e, "to");
					vote.amount = intAttr(e, "amount", 1);
					vote.date = dateAttr(e, "date");
					s.votes.add(vote);
					break;
				case "gift_sent":
					GiftSent gs = new GiftSent();
					gs.from = longAttr(e, "from");
					gs.to = longAttr(e, "to");
					gs.giftId = intAttr(e, "gift", 1);
					gs.date = dateAttr(e, "date");
					s.giftsSent.add(gs);
					break;
				default:
					throw new IllegalStateException("backend: unknown seed element " + e.getTagName());
			}
		}
		return s;
	}

	private void loadMember(Element e) {
		Member m = new Member();
		m.id = longAttr(e, "id");
		m.name = e.getAttribute("name");
		m.password = e.getAttribute("password");
		m.email = attr(e, "email", m.name + "@chatapp.example");
		m.gender = attr(e, "gender", "m");
		m.lookingFor = attr(e, "looking_for", m.gender.equals("m") ? "f" : "m");
		m.birthday = dateAttr(e, "birthday");
		m.country = attr(e, "country", "GB");
		m.location = attr(e, "location", null);
		m.currentLocation = m.location;
		m.latitude = Double.parseDouble(attr(e, "lat", "0"));
		m.longitude = Double.parseDouble(attr(e, "lon", "0"));
		m.online = intAttr(e, "online", 0) == 1;
		m.dcStatus = intAttr(e, "dc_status", 2);
		m.operator = intAttr(e, "operator", 0) == 1;
		m.operatorLiveCode = attr(e, "live_code", null);
		m.onAir = intAttr(e, "on_air", 0) == 1;
		m.accountType = intAttr(e, "account_type", 1);
		if (e.hasAttribute("account_expires")) {
			m.accountExpires = dateAttr(e, "account_expires");
		}
		m.wallet = intAttr(e, "wallet", 0);
		m.shout = attr(e, "shout", null);
		m.shoutDate = m.shout != null ? dateAttr(e, "shout_date") : null;
		m.height = e.hasAttribute("height") ? intAttr(e, "height", 0) : null;
		m.weight = e.hasAttribute("weight") ? intAttr(e, "weight", 0) : null;
		m.into = e.hasAttribute("into") ? intAttr(e, "into", 0) : null;
		m.build = attr(e, "build", null);
		m.ethnic = attr(e, "ethnic", null);
		m.bodyHair = attr(e, "body_hair", null);
		m.facialHair = attr(e, "facial_hair", null);
		m.rating = e.hasAttribute("rating") ? Double.valueOf(e.getAttribute("rating")) : null;
		m.mobile = attr(e, "mobile", null);
		m.colour = attr(e, "colour", m.colour);
		for (String spec : attr(e, "specialisms", "").split(",")) {
			if (!spec.trim().isEmpty()) {
				m.specialisms.add(spec.trim());
			}
		}
		m.created = dateAttr(e, "created");
		m.lastLogin = m.online ? new Date() : dateAttr(e, "last_login");
		members.put(m.id, m);
		int publicPhotos = intAttr(e, "photos", 0);
		for (int i = 0; i < publicPhotos; i++) {
			addPhoto(m.id, false, "image/png", png(shade(m.colour, i), 320, 320));
		}
		int privatePhotos = intAttr(e, "private_photos", 0);
		for (int i = 0; i < privatePhotos; i++) {
			addPhoto(m.id, true, "image/png", png(shade(m.colour, i + 3), 320, 320));
		}
		if (intAttr(e, "video", 0) == 1) {
			Video v = new Video();
			v.id = nextId();
			v.owner = m.id;
			v.date = m.created;
			v.file = putMedia("v/" + v.id + ".mp4", "video/mp4", placeholderBytes("video " + v.id));
			videos.add(v);
		}
		if (intAttr(e, "private_videos", 0) == 1) {
			Video v = new Video();
			v.id = nextId();
			v.owner = m.id;
			v.priv = true;
			v.date = m.created;
			v.file = putMedia("v/" + v.id + ".mp4", "video/mp4", placeholderBytes("video " + v.id));
			videos.add(v);
		}
		if (intAttr(e, "audio", 0) == 1) {
			m.audio = putMedia("a/" + m.id + ".3gp", "audio/3gpp", placeholderBytes("audio " + m.id));
			m.audioDate = m.created;
		}
	}

	private void loadNas(Element e) {
		for (Element c : children(e)) {
			NasCountry country = new NasCountry();
			country.code = c.getAttribute("code");
			country.networkSelection = Boolean.parseBoolean(c.getAttribute("network-selection"));
			for (Element n : children(c)) {
				NasNetwork network = new NasNetwork();
				network.name = n.getAttribute("name");
				for (Element num : children(n)) {
					NasNumber number = new NasNumber();
					number.code = num.getAttribute("code");
					number.sms = Boolean.parseBoolean(num.getAttribute("is_sms"));
					for (Element f : children(num)) {
						number.fields.put(f.getTagName(), f.getTextContent().trim());
					}
					network.numbers.add(number);
				}
				country.networks.add(network);
			}
			nas.add(country);
		}
	}

	/** The placeholder content of a seeded sound or video file (no real media is made). */
	static byte[] placeholderBytes(String what) {
		return ("placeholder " + what).getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	private static String shade(String colour, int i) {
		Color c = Color.decode(colour);
		for (int k = 0; k < i; k++) {
			c = c.darker();
		}
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String attr(Element e, String name, String def) {
		return e.hasAttribute(name) ? e.getAttribute(name) : def;
	}

	private static int intAttr(Element e, String name, int def) {
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : def;
	}

	private static long longAttr(Element e, String name) {
		return Long.parseLong(e.getAttribute(name));
	}

	/**
	 * A date: yyyy-MM-dd, yyyy-MM-dd HH:mm:ss, or "-N" / "-Nh" / "-Nm" for N days / hours / minutes
	 * before now ("+N" ... after now), so the seed stays fresh. Missing: now.
	 */
	static Date dateAttr(Element e, String name) {
		String v = e.getAttribute(name);
		if (v == null || v.isEmpty()) {
			return new Date();
		}
		try {
			if (v.startsWith("-") || v.startsWith("+")) {
				long n = Long.parseLong(v.replaceAll("[^0-9]", ""));
				long unit = v.endsWith("h") ? 3600000L : v.endsWith("m") ? 60000L : 86400000L;
				return new Date(System.currentTimeMillis() + (v.startsWith("-") ? -1 : 1) * n * unit);
			}
			if (v.length() > 10) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v);
			}
			return new SimpleDateFormat("yyyy-MM-dd").parse(v);
		} catch (Exception ex) {
			throw new IllegalStateException("backend: bad date " + v, ex);
		}
	}
}
