// Backend replacement, payments area: gifts, points and membership products, purchase verification (signed by the billing stand-in), votes.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import backend.Backend.Reply;
import backend.Backend.Req;
import backend.Backend.X;
import backend.State.Member;

final class PaymentsApi {

	private PaymentsApi() {
	}

	static void register() {
		Backend.on(PaymentsApi::gifts, "config/gifts");
		Backend.on(PaymentsApi::pointsProducts, "payment/products");
		Backend.on(PaymentsApi::membershipProducts, "payment_membership/products");
		Backend.on(PaymentsApi::verify, "payment/verify", "payment_membership/verify");
		Backend.on(PaymentsApi::vote, "user/vote");
	}

	/** I1 */
	static Reply gifts(Req r) {
		X gifts = new X("gifts");
		for (State.Gift g : r.s.gifts) {
			gifts.add(Elements.gift(g));
		}
		return Backend.page(Elements.data(r.s).add(gifts));
	}

	/** I2: the points products, one group per quantity, with my balance. */
	static Reply pointsProducts(Req r) {
		Member me = r.member();
		Map<Integer, X> groups = new TreeMap<>();
		for (State.Product p : r.s.products) {
			if (!p.kind.equals("points")) {
				continue;
			}
			X iap = new X("product_iap").a("id", p.sku).a("active", p.active ? 1 : 0).a("quantity", p.quantity)
					.a("has_contributor", 0).leaf("title", p.title).leaf("discount", p.discount).leaf("description", p.description);
			groups.computeIfAbsent(p.quantity, q -> new X("product_group").a("quantity", q)).add(iap);
		}
		X products = new X("products").a("current_balance", me.wallet).a("reference_id", me.id);
		products.add(groups.values());
		return Backend.page(products);
	}

	/** I4: the membership products, one group per number of months. */
	static Reply membershipProducts(Req r) {
		Member me = r.member();
		X products = new X("products").a("reference_id", String.valueOf(me.id));
		for (State.Product p : r.s.products) {
			if (!p.kind.equals("vip")) {
				continue;
			}
			products.add(new X("product_group").a("quantity", p.quantity).add(new X("product_iap").a("id", p.sku)
					.a("active", p.active ? 1 : 0).a("quantity", p.quantity).a("title", p.title).a("discount", p.discount)
					.a("description", p.description)));
		}
		return Backend.page(products);
	}

	/**
	 * I3 / I5: form receipt = Base64(purchase data), signature = Base64(its signature). Verified
	 * only when the signature is the billing stand-in's (HMAC-SHA256 with the seed's key over the
	 * purchase data), the purchase is paid (purchaseState 0), the product is one of this shop's kind
	 * and the order was not verified before; then the points or the membership are credited.
	 */
	static Reply verify(Req r) {
		Member me = r.member();
		State s = r.s;
		boolean membership = r.path.startsWith("payment_membership");
		String data = base64Text(r.p("receipt"));
		String signature = base64Text(r.p("signature"));
		Map<String, String> purchase = Backend.flatJson(data);
		String orderId = purchase.getOrDefault("orderId", "");
		String sku = purchase.get("productId");
		State.Product product = sku == null ? null : s.product(sku);
		String refusal = null;
		if (data == null || signature == null || !signatureMatches(s.billingKey, data, signature)) {
			refusal = "The purchase could not be verified";
		} else if (!"0".equals(purchase.get("purchaseState"))) {
			refusal = "The purchase is not paid";
		} else if (product == null || !product.kind.equals(membership ? "vip" : "points")) {
			refusal = "Unknown product";
		} else {
			for (State.Purchase p : s.purchases) {
				if (p.orderId.equals(orderId) && p.status == 1) {
					refusal = "This purchase was verified already";
				}
			}
		}
		State.Purchase record = new State.Purchase();
		record.orderId = orderId;
		record.member = me.id;
		record.sku = sku;
		record.date = new Date();
		record.status = refusal == null ? 1 : 0;
		s.purchases.add(record);
		X transaction = new X("transaction").a("id", orderId).a("status", record.status).a("message", refusal == null ? "" : refusal);
		if (refusal != null) {
			return Backend.xml(Backend.body(0, Backend.response(0, refusal), new X("transactions").add(transaction)));
		}
		String message;
		if (membership) {
			Calendar until = Calendar.getInstance();
			if (me.isPremium() && me.accountExpires != null) {
				until.setTime(me.accountExpires);
			}
			until.add(Calendar.MONTH, product.quantity);
			me.accountType = 2;
			me.accountExpires = until.getTime();
			message = "You are a premium member until " + Backend.date(me.accountExpires);
		} else {
			me.wallet += product.quantity;
			message = product.quantity + " points added";
		}
		transaction.a("message", message).add(new X("order").a("purchaseState", 0).a("productId", sku).a("orderId", orderId)
				.a("notificationId", purchase.getOrDefault("purchaseToken", orderId)).a("purchaseTime", purchase.get("purchaseTime")));
		return Backend.xml(Backend.body(1, Backend.response(1, message), new X("transactions").add(transaction)));
	}

	private static String base64Text(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new String(Base64.getDecoder().decode(value.trim().replace(' ', '+')), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Google Play signs purchase data with its RSA key (SHA1withRSA), and that signature is
	 * checked against the app's public key. This stub instead accepts only a Base64 HMAC-SHA256 of
	 * the same data made with the seed's billing key, so a signature produced by Google Play never
	 * matches here.
	 */
	static boolean signatureMatches(String key, String data, String signature) {
		if (key == null || key.isEmpty()) {
			return false;
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] expected = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
			byte[] given = Base64.getDecoder().decode(signature.trim());
			return MessageDigest.isEqual(expected, given);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * I6 / I7: e = AES({"get_nonce":1}) hands out a nonce; e = AES({"to_id","vote_amount","cnonce"})
	 * casts the votes with it, for the points of the price table.
	 */
	static Reply vote(Req r) {
		Member me = r.member();
		State s = r.s;
		Map<String, String> e = r.eJson();
		if (e.containsKey("get_nonce")) {
			String nonce = s.token(16);
			s.voteNonces.put(me.id, nonce);
			return Backend.xml(Backend.body(200, Backend.response(1, "").add(new X("vote").a("nonce", nonce))));
		}
		String nonce = s.voteNonces.remove(me.id);
		if (nonce == null || !nonce.equals(e.get("cnonce"))) {
			return Backend.refused(0, "Your vote could not be counted, please try again");
		}
		Member to = s.member((long) AccountApi.parseDouble(e.get("to_id"), -1));
		if (to == null || to.id == me.id) {
			return Backend.refused(0, "You cannot vote for this member");
		}
		int amount = (int) AccountApi.parseDouble(e.get("vote_amount"), 0);
		Integer cost = s.votePrices.get(amount);
		if (cost == null) {
			return Backend.refused(0, "Unknown number of votes");
		}
		if (cost > me.wallet) {
			return Backend.refused(0, MessagesApi.notEnoughPoints(cost, me.wallet));
		}
		me.wallet -= cost;
		State.Vote v = new State.Vote();
		v.from = me.id;
		v.to = to.id;
		v.amount = amount;
		v.points = cost;
		v.date = new Date();
		s.votes.add(v);
		return Backend.done(amount + (amount == 1 ? " vote" : " votes") + " for " + to.name);
	}
}
