// Stand-in backend (see Backend.java), sign-in and member profile: login.php login, w.php get_memberinfo,
// get_customer_pics, sign-up and passwords (sms/send.php, w.php register, get_password, changepassword).
// Users live in data/users.json; the password is compared as stored. SMS is a plain stand-in: the code is
// kept here (state "sms", by phone) and printed to the server's log, none is sent.
package backend;

import static backend.Backend.*;

import java.util.Map;
import java.util.Random;

public final class Account {
	/** The profile fields get_memberinfo copies from the user record (all strings). */
	static final String[] PROFILE = {"name", "store_name", "member_level", "total", "xpnum", "xppm", "pm", "photo", "banknum", "pic", "xingxing", "nickname"};

	/** A code is good for one use within this many seconds. */
	static final long SMS_TTL = 600;
	private static final Random RANDOM = new Random();

	static void routes() {
		on("send.php", Account::sendSms);
		on("w.php:register", Account::register);
		on("w.php:get_password", Account::resetPassword);
		on("w.php:changepassword", Account::changePassword);
		on("login.php:login", Account::login);
		on("w.php:get_memberinfo", Account::memberInfo);
		on("w.php:get_customer_pics", Account::customerPics);
		on("versionnew.php", Account::version);
	}

	/** member_mail is the phone. state 1 ok, 2 wrong password, 3 unknown phone. */
	static Object login(Req r) {
		Map<String, Object> u = user(r.p("member_mail").trim());
		if (u == null) return map("state", "3");
		if (!str(u, "password").equals(r.p("member_password"))) return map("state", "2");
		u.put("last_login", System.currentTimeMillis() / 1000);
		return map("state", "1", "nickname", str(u, "nickname"), "avatar", pic(str(u, "photo")));
	}

	static Object memberInfo(Req r) {
		Map<String, Object> u = user(r.phone());
		if (u == null) return map("state", "3");
		Map<String, Object> m = map();
		for (String k : PROFILE) m.put(k, str(u, k));
		return m;
	}

	/** Logo and splash of the user's pharmacy chain (data/customers.json by store_chain), else the default entry. */
	static Object customerPics(Req r) {
		Map<String, Object> all = object("customers"), u = user(r.phone());
		@SuppressWarnings("unchecked")
		Map<String, Object> c = (Map<String, Object>) all.getOrDefault(str(u, "store_chain"), all.get("default"));
		return map("logo_url", pic(str(c, "logo")), "splash_url", pic(str(c, "splash")));
	}

	/** The newest app version (data/app.json), which the app compares with its own. */
	static Object version(Req r) {
		return object("app");
	}

	/** Issues a 4-digit code for an 11-digit phone. state 1 ok, 0 no phone. */
	static Object sendSms(Req r) {
		String phone = r.phone();
		if (!phone.matches("\\d{11}")) return map("state", "0");
		String code = String.format("%04d", RANDOM.nextInt(10000));
		object("sms").put(phone, map("code", code, "time", System.currentTimeMillis() / 1000));
		System.err.println("backend: sms code for " + phone + ": " + code);
		return map("state", "1");
	}

	/** The code last issued for the phone and not yet used, or null: what a user reads in the server's log. */
	@SuppressWarnings("unchecked")
	public static String smsCode(String phone) {
		synchronized (DB) {
			Map<String, Object> sms = (Map<String, Object>) object("sms").get(phone);
			return sms == null ? null : str(sms, "code");
		}
	}

	/** Checks and uses up the code issued for the phone: "1" ok, "2" none issued or expired, "3" wrong. */
	@SuppressWarnings("unchecked")
	static String useCode(String phone, String code) {
		Map<String, Object> sms = (Map<String, Object>) object("sms").get(phone);
		if (sms == null || System.currentTimeMillis() / 1000 - num(sms, "time") > SMS_TTL) return "2";
		if (!str(sms, "code").equals(code.trim())) return "3";
		object("sms").remove(phone);
		return "1";
	}

	/** state 1 ok, 0 no phone, 2 code expired, 3 wrong code, 4 phone already registered (or no password). */
	static Object register(Req r) {
		String phone = r.phone(), pwd = r.p("member_password");
		if (phone.isEmpty()) return map("state", "0");
		if (user(phone) != null || pwd.isEmpty()) return map("state", "4");
		String ok = useCode(phone, r.p("smscode"));
		if (!ok.equals("1")) return map("state", ok);
		table("users").add(map("phone", phone, "password", pwd, "nickname", phone, "name", "", "store_name", "0", "store_chain", "",
				"member_level", "0", "total", "0", "xpnum", "0", "xppm", "0", "pm", "0", "photo", "", "banknum", "", "pic", "",
				"xingxing", "1", "guke", "0"));
		return map("state", "1");
	}

	/** Forgotten password: state 1 ok, 0 no phone, 2 code expired, 3 wrong code, 4 no new password, 5 not registered. */
	static Object resetPassword(Req r) {
		String phone = r.phone(), pwd = r.p("member_password");
		Map<String, Object> u = user(phone);
		if (phone.isEmpty()) return map("state", "0");
		if (u == null) return map("state", "5");
		if (pwd.isEmpty()) return map("state", "4");
		String ok = useCode(phone, r.p("smscode"));
		if (!ok.equals("1")) return map("state", ok);
		u.put("password", pwd);
		return map("state", "1");
	}

	/** state 1 changed, 0 old password wrong (or no such user / no new password). */
	static Object changePassword(Req r) {
		Map<String, Object> u = user(r.phone());
		String pwd = r.p("newpassword").trim();
		if (u == null || pwd.isEmpty() || !str(u, "password").equals(r.p("member_password"))) return map("state", "0");
		u.put("password", pwd);
		return map("state", "1");
	}
}
