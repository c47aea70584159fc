// Backend replacement, media area: own gallery, photo / video / audio uploads (also chunked), private albums, flash chats.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.Backend.Part;
import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Backend.X;
import backend.State.Member;

final class MediaApi {

	private MediaApi() {
	}

	static void register() {
		Backend.on(MediaApi::gallery, "edit_profile/gallery", "mypage/edit/gallery/list");
		Backend.on(MediaApi::addPhoto, "edit_profile/gallery/add", "mypage/private/photos/add", "mypage/edit/photo");
		Backend.on(MediaApi::deletePhotos, "edit_profile/gallery/delete/*", "mypage/edit/gallery/delete/*", "mypage/private/photos/delete");
		Backend.on(MediaApi::setMain, "edit_profile/gallery/set_as_main/*", "mypage/edit/gallery/set_as_main/*");
		Backend.on(MediaApi::privatePhotos, "user/private_sharing/photos/*");
		Backend.on(MediaApi::privateVideos, "user/private_sharing/videos/*");
		Backend.on(MediaApi::addVideo, "edit_profile/video", "mypage/edit/video", "mypage/private/videos/add");
		Backend.on(MediaApi::deleteVideos, "mypage/private/videos/delete");
		Backend.on(MediaApi::addAudio, "edit_profile/audio", "mypage/edit/audio");
		Backend.on(MediaApi::flashChats, "user/quick_chat/list");
		Backend.on(MediaApi::addFlashChat, "user/quick_chat/add");
		Backend.on(MediaApi::viewFlashChat, "user/quick_chat/view");
	}

	private static int config(State s, String key, int def) {
		return Integer.parseInt(s.config.getOrDefault(key, String.valueOf(def)));
	}

	// ------------------------------------------------------------------ photos

	/** C8: my public photos (NEW under data, LEGACY my_photos found inside the envelope too). */
	static Reply gallery(Req r) {
		Member me = r.member();
		State s = r.s;
		List<State.Photo> photos = s.photos(me.id, false);
		int inModeration = 0;
		X myPhotos = new X("my_photos").a("max_photos", config(s, "max_photos", 10)).a("all_photos", photos.size());
		State.Photo main = s.mainPhoto(me.id);
		for (State.Photo p : photos) {
			if (!p.approved) {
				inModeration++;
			}
			myPhotos.add(Elements.photoSizes(new X("photo").a("id", p.id).a("main", p == main ? 1 : 0).a("approved", p.approved ? 1 : 0), p, ""));
		}
		myPhotos.a("in_moderation", inModeration);
		return Backend.page(new X("data").a("path_photos", Elements.photosPath(s)).add(myPhotos));
	}

	/** G1 public gallery, G2 private album, G3 profile photo (becomes the main one); part "photo". */
	static Reply addPhoto(Req r) {
		Member me = r.member();
		State s = r.s;
		Part file = r.file("photo", "media");
		if (file == null || file.bytes.length == 0) {
			return Backend.refused(0, "The photo is missing");
		}
		boolean priv = r.path.startsWith("mypage/private");
		int max = priv ? privateLimit(s, me, "photos") : config(s, "max_photos", 10);
		if (s.photos(me.id, priv).size() >= max) {
			return Backend.refused(0, "You have reached the maximum of " + max + " photos");
		}
		State.Photo p = s.addPhoto(me.id, priv, imageType(file), file.bytes);
		if (r.path.equals("mypage/edit/photo")) {
			for (State.Photo other : s.photos(me.id, false)) {
				other.main = other == p;
			}
		}
		return Backend.done("Photo uploaded");
	}

	/** The private album's slots: max_private_* for a basic member, vip_private_* (all_vip_*) for a premium one. */
	static int privateLimit(State s, Member me, String what) {
		return me.isPremium() ? config(s, "vip_private_" + what, what.equals("photos") ? 15 : 10)
				: config(s, "max_private_" + what, what.equals("photos") ? 10 : 5);
	}

	static String imageType(Part file) {
		byte[] b = file.bytes;
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
			return "image/png";
		}
		return "image/jpeg";
	}

	private static List<Long> ids(String csv) {
		List<Long> ids = new ArrayList<>();
		for (String x : AccountApi.split(csv)) {
			try {
				ids.add(Long.parseLong(x));
			} catch (NumberFormatException e) {
				// skip
			}
		}
		return ids;
	}

	/** G4 edit_profile/gallery/delete/<id>,<id>; G6 mypage/private/photos/delete/?ids=a,b */
	static Reply deletePhotos(Req r) {
		Member me = r.member();
		State s = r.s;
		boolean priv = r.path.startsWith("mypage/private");
		List<Long> ids = ids(priv ? r.p("ids") : r.seg[r.seg.length - 1]);
		int n = 0;
		for (State.Photo p : new ArrayList<>(s.photos)) {
			if (p.owner == me.id && p.priv == priv && ids.contains(p.id)) {
				s.photos.remove(p);
				for (String size : new String[] { "s", "m", "l", "xl" }) {
					s.media.remove("p/" + p.file(size));
				}
				n++;
			}
		}
		if (n == 0) {
			return Backend.refused(0, "No such photo");
		}
		if (!priv && s.mainPhoto(me.id) != null) {
			State.Photo main = s.mainPhoto(me.id);
			main.main = true;
		}
		return Backend.done(n == 1 ? "Photo deleted" : n + " photos deleted");
	}

	/** G5 */
	static Reply setMain(Req r) {
		Member me = r.member();
		long id = r.segLong(r.seg.length - 1, -1);
		State.Photo chosen = null;
		for (State.Photo p : r.s.photos(me.id, false)) {
			if (p.id == id) {
				chosen = p;
			}
		}
		if (chosen == null) {
			return Backend.refused(0, "No such photo");
		}
		for (State.Photo p : r.s.photos(me.id, false)) {
			p.main = p == chosen;
		}
		return Backend.done("Main photo set");
	}

	private static boolean mayOpenAlbum(State s, Member viewer, long owner) {
		return viewer != null && (viewer.id == owner || s.granted(owner).contains(viewer.id));
	}

	/** G8: the private photos of <uid> to its owner and to members it granted (file names after the base, with a leading /). */
	static Reply privatePhotos(Req r) {
		Member me = r.member();
		State s = r.s;
		long owner = r.segLong(3, -1);
		if (s.member(owner) == null) {
			return Backend.refused(0, "This member is not available");
		}
		List<State.Photo> list = s.photos(owner, true);
		X photos = new X("photos").a("album_id", owner).a("all_photos", list.size()).a("max_photos", config(s, "max_private_photos", 10))
				.a("all_vip_photos", config(s, "vip_private_photos", 15));
		if (mayOpenAlbum(s, me, owner)) {
			for (State.Photo p : list) {
				photos.add(Elements.photoSizes(new X("photo").a("id", p.id), p, "/"));
			}
		}
		return Backend.page(Elements.data(s).add(photos));
	}

	/** G9: the private videos of <uid>; URL = video_progressive + path. */
	static Reply privateVideos(Req r) {
		Member me = r.member();
		State s = r.s;
		long owner = r.segLong(3, -1);
		if (s.member(owner) == null) {
			return Backend.refused(0, "This member is not available");
		}
		List<State.Video> list = s.videos(owner, true);
		X videos = new X("videos").a("album_id", owner).a("max_videos", config(s, "max_private_videos", 5)).a("all_videos", list.size())
				.a("all_vip_videos", config(s, "vip_private_videos", 10));
		if (mayOpenAlbum(s, me, owner)) {
			for (State.Video v : list) {
				videos.add(new X("video").a("video_id", v.id).a("album_id", owner).a("date", v.date).a("path", "/" + v.file.substring(2))
						.a("converted", 1));
			}
		}
		return Backend.page(Elements.data(s).add(videos));
	}

	// ------------------------------------------------------------------ video and audio

	/**
	 * G10: part "video", sent in chunks (fields chunk, chunks, size) or at once; the video is
	 * stored when the last chunk arrived.
	 */
	static Reply addVideo(Req r) {
		Member me = r.member();
		State s = r.s;
		Part file = r.file("video");
		if (file == null) {
			return Backend.refused(0, "The video is missing");
		}
		boolean priv = r.path.startsWith("mypage/private");
		byte[] bytes = file.bytes;
		if (r.p("chunks") != null) {
			int chunk = r.pi("chunk", 0), chunks = r.pi("chunks", 1);
			String key = me.id + "/" + r.path + "/" + file.fileName;
			State.ChunkedUpload upload = s.chunkedUploads.get(key);
			if (upload == null || chunk == 0) {
				upload = new State.ChunkedUpload();
				upload.chunks = chunks;
				s.chunkedUploads.put(key, upload);
			}
			upload.parts.put(chunk, file.bytes);
			if (upload.parts.size() < upload.chunks) {
				return Backend.done("Chunk " + (chunk + 1) + " of " + chunks + " received");
			}
			s.chunkedUploads.remove(key);
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (int i = 0; i < upload.chunks; i++) {
				byte[] part = upload.parts.get(i);
				if (part == null) {
					return Backend.refused(0, "Chunk " + i + " is missing");
				}
				all.write(part, 0, part.length);
			}
			bytes = all.toByteArray();
			int size = r.pi("size", bytes.length);
			if (size != bytes.length) {
				return Backend.refused(0, "The video arrived incomplete");
			}
		}
		if (priv && s.videos(me.id, true).size() >= privateLimit(s, me, "videos")) {
			return Backend.refused(0, "Your private album is full");
		}
		if (!priv) {
			for (State.Video old : s.videos(me.id, false)) {
				s.videos.remove(old);
				s.media.remove(old.file);
			}
		}
		State.Video v = new State.Video();
		v.id = s.nextId();
		v.owner = me.id;
		v.priv = priv;
		v.date = new Date();
		String type = file.type.startsWith("video/") && !file.type.endsWith("*") ? file.type : "video/mp4";
		v.file = s.putMedia("v/" + v.id + MessagesApi.extension(file.fileName, "video"), type, bytes);
		s.videos.add(v);
		return Backend.done("Video uploaded");
	}

	/** G7: mypage/private/videos/delete/?ids=a,b */
	static Reply deleteVideos(Req r) {
		Member me = r.member();
		List<Long> ids = ids(r.p("ids"));
		int n = 0;
		for (State.Video v : new ArrayList<>(r.s.videos)) {
			if (v.owner == me.id && v.priv && ids.contains(v.id)) {
				r.s.videos.remove(v);
				r.s.media.remove(v.file);
				n++;
			}
		}
		return n > 0 ? Backend.done("Deleted") : Backend.refused(0, "No such video");
	}

	/** G11: part "audio" becomes the profile audio. */
	static Reply addAudio(Req r) {
		Member me = r.member();
		Part file = r.file("audio");
		if (file == null || file.bytes.length == 0) {
			return Backend.refused(0, "The recording is missing");
		}
		if (me.audio != null) {
			r.s.media.remove(me.audio);
		}
		String type = file.type.startsWith("audio/") && !file.type.endsWith("*") ? file.type : "audio/3gpp";
		me.audio = r.s.putMedia("a/" + r.s.nextId() + MessagesApi.extension(file.fileName, "audio"), type, file.bytes);
		me.audioDate = new Date();
		return Backend.done("Audio uploaded");
	}

	// ------------------------------------------------------------------ flash chats

	/** H1: the flash chats sent to me and by me, newest first (inside data). */
	static Reply flashChats(Req r) {
		Member me = r.member();
		State s = r.s;
		List<State.FlashChat> list = new ArrayList<>();
		for (State.FlashChat f : s.flashChats) {
			if ((f.to == me.id || f.from == me.id) && !f.deleted && s.member(f.from) != null && s.member(f.to) != null) {
				list.add(f);
			}
		}
		list.sort(Comparator.comparing((State.FlashChat f) -> f.created).reversed());
		int page = r.pi("page", 1), perPage = 20;
		int from = (page - 1) * perPage;
		X chats = new X("chats").a("total", list.size()).a("page", page).a("per_page", perPage);
		int returned = 0;
		for (int i = Math.max(0, from); i < Math.min(list.size(), from + perPage); i++) {
			State.FlashChat f = list.get(i);
			X chat = new X("chat").a("id", f.id).a("type", f.type).a("sender", s.member(f.from).name).a("sender_id", f.from)
					.a("to", s.member(f.to).name).a("to_id", f.to).a("ttl", f.ttl).a("deleted", f.deleted ? 1 : 0)
					.a("create_date", f.created).a("viewed_date", f.viewed);
			if (f.comment != null) {
				chat.leaf("comment", f.comment);
			}
			if (f.to == me.id && f.viewed == null) {
				chat.leaf("view", f.viewToken);
			}
			chats.add(chat);
			returned++;
		}
		chats.a("returned", returned);
		return Backend.page(Elements.data(s).add(chats));
	}

	/** H2: e = AES({"to_id","ttl","type","media","udid"}), part "media" = the photo. */
	static Reply addFlashChat(Req r) {
		Member me = r.member();
		State s = r.s;
		Map<String, String> e = r.eJson();
		Member to = s.member(AccountApi.parseDouble(e.get("to_id"), -1) > 0 ? (long) AccountApi.parseDouble(e.get("to_id"), -1) : -1);
		if (to == null || to.id == me.id) {
			return Backend.refused(0, "This member is not available");
		}
		if (s.blockedBetween(me.id, to.id)) {
			return Backend.refused(0, "You cannot send flash chats to this member");
		}
		Part file = r.file("media");
		if (file == null || file.bytes.length == 0) {
			return Backend.refused(0, "The photo is missing");
		}
		int cost = config(s, "flash_chat_points", 0);
		if (!me.isPremium() && cost > me.wallet) {
			return Backend.refused(0, MessagesApi.notEnoughPoints(cost, me.wallet));
		}
		if (!me.isPremium()) {
			me.wallet -= cost;
		}
		State.FlashChat f = new State.FlashChat();
		f.id = s.nextId();
		f.from = me.id;
		f.to = to.id;
		f.ttl = Math.max(1, Math.min(60, (int) AccountApi.parseDouble(e.get("ttl"), 5)));
		f.type = (int) AccountApi.parseDouble(e.get("type"), 1);
		f.created = new Date();
		f.viewToken = s.token(20);
		f.media = s.putMedia("f/" + f.id + MessagesApi.extension(e.get("media"), "photo"), imageType(file), file.bytes);
		s.flashChats.add(f);
		return Backend.done("Flash chat sent");
	}

	/**
	 * H3: the photo of a flash chat, to its recipient, for one viewing: from the first fetch for
	 * its time to live (and half a minute for the screen to load it again), never after.
	 */
	static Reply viewFlashChat(Req r) {
		Member me = r.member();
		String token = r.p("e", "");
		long now = System.currentTimeMillis();
		for (State.FlashChat f : r.s.flashChats) {
			if (token.equals(f.viewToken) && f.to == me.id && !f.deleted) {
				if (f.viewed == null) {
					f.viewed = new Date(now);
				} else if (now > f.viewed.getTime() + f.ttl * 1000L + 30000L) {
					break;
				}
				State.Media m = r.s.media.get(f.media);
				return new Reply(200, m.type, m.bytes);
			}
		}
		return new Reply(404, "text/plain", "This flash chat can no longer be viewed".getBytes(StandardCharsets.UTF_8));
	}
}
