// Stand-in backend (see Backend.java), sign-in and member profile: login.php login, w.php get_memberinfo,
// get_customer_pics. Users live in data/users.json; the password is compared as stored.
package backend;

import static backend.Backend.*;

import java.util.Map;

final class Account {
	/** The profile fields get_memberinfo copies from the user record (all strings). */
	static final String[] PROFILE = {"name", "store_name", "member_level", "total", "xpnum", "xppm", "pm", "photo", "banknum", "pic", "xingxing", "nickname"};

	static void routes() {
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
}
