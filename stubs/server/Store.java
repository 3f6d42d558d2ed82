/*
 * Stand-in for the Cyvaro app's web service (see StandInServer): the data it keeps, in memory only.
 * Ids are the position in each list plus one; nothing is ever removed from a list, users and
 * items are only marked deleted.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

	static class User {
		String id, email, password, first = "", last = "", fbId = "", contact = "", about = "", state = "", zip = "";
		String lat = "0.0", lon = "0.0", pic = "", emailFlag = "1", pushFlag = "1", token = "";
		boolean deleted;
	}

	static class Item {
		String id, userId, title, desc, categoryId, category, condition = "", price = "", state = "", zip = "";
		String lat = "", lon = "", status = "1", created, modified;
		List<String> pics = new ArrayList<>(), sizes = new ArrayList<>();
	}

	static class Trade {
		String id, buyer, seller, status = PENDING, created, modified;
		List<String> buyerItems, sellerItems;
	}

	static class Notice {
		String id, tradeId, from, to, deviceId, message, type, created;
		boolean read;
	}

	static class Review {
		String from, to, tradeId, text, created;
		double rating;
	}

	static class Message {
		String id, from, to, type, text, img, video, created;
		boolean unread = true;
	}

	static final String PENDING = "1", ACCEPTED = "2", REJECTED = "3";

	final List<User> users = new ArrayList<>();
	final List<Item> items = new ArrayList<>();
	final List<Trade> trades = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Review> reviews = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	final Set<String> reports = new LinkedHashSet<>();
	/** "follower>followed", oldest first. */
	final Set<String> follows = new LinkedHashSet<>();
	/** Push token per device id. */
	final Map<String, String> devices = new HashMap<>();
	/** Uploaded pictures by their path below SERVER_URL, e.g. "images/item/x.jpg". */
	final Map<String, byte[]> images = new HashMap<>();

	static <T> T byId(List<T> list, String id) {
		try {
			return list.get(Integer.parseInt(id.trim()) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A user who exists and has not deleted the account, or null. */
	User user(String id) {
		User u = id == null ? null : byId(users, id);
		return u == null || u.deleted ? null : u;
	}

	User userByEmail(String email) {
		for (User u : users)
			if (!u.deleted && u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	/** An item that is still offered (status "1"), or null. */
	Item item(String id) {
		Item i = id == null ? null : byId(items, id);
		return i == null || !i.status.equals("1") ? null : i;
	}

	int unreadMessages(String userId) {
		int n = 0;
		for (Message m : messages)
			if (m.unread && m.to.equals(userId))
				n++;
		return n;
	}

	int unreadNotices(String userId) {
		int n = 0;
		for (Notice x : notices)
			if (!x.read && x.to.equals(userId))
				n++;
		return n;
	}

	int tradeCount(String userId) {
		int n = 0;
		for (Trade t : trades)
			if (t.status.equals(ACCEPTED) && (t.buyer.equals(userId) || t.seller.equals(userId)))
				n++;
		return n;
	}

	int reviewCount(String userId) {
		int n = 0;
		for (Review r : reviews)
			if (r.to.equals(userId))
				n++;
		return n;
	}

	/** The average rating the user received, rounded to a whole number; 0 without reviews. */
	int reviewScore(String userId) {
		double sum = 0;
		for (Review r : reviews)
			if (r.to.equals(userId))
				sum += r.rating;
		int n = reviewCount(userId);
		return n == 0 ? 0 : (int) Math.round(sum / n);
	}

	boolean reviewed(String tradeId, String from) {
		for (Review r : reviews)
			if (r.tradeId.equals(tradeId) && r.from.equals(from))
				return true;
		return false;
	}
}
