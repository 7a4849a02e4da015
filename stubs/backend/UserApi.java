// Stand-in for the app's backend: the user-side requests (login, account, shows, settings, addresses, game).
// Its own steps run every second and before each of its replies (state kept here, per Store):
// - review: a show sent by addshow is decided yiyuangou.review seconds (default 60) later: published (checkflag 2)
//   when it has a title and at least 10 characters of text, else rejected (1) with the reason in about.
// - shipping: a prize won while the server runs moves isget 0 -> 1 -> 2, one step per yiyuangou.ship seconds
//   (default 300) after its result; seeded prizes keep their seeded state.
// - game: rounds of yiyuangou.gameround seconds (default 900) back to back on the clock; bets close
//   yiyuangou.gameclose seconds (default 300) before the draw; the draw picks a random 5-digit number and
//   bets on its parity win 2 x the points bet as silver.
// checknew: the release table's latest = yiyuangou.edition / yiyuangou.versioncode (defaults as the app's Config).
package backend;

import static backend.Json.obj;
import static backend.Json.res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import backend.Store.Address;
import backend.Store.Period;
import backend.Store.Show;
import backend.Store.User;

public class UserApi {
	static final long CODE_MS = 10 * 60000L;

	static class Bet {
		User user;
		int gameid, value;
		long points, won = -1;
	}

	/** user-side state of one Store (Backend.stop/start makes a new Store, and so a new State) */
	static class State {
		Store st;
		long started, round, close, t0;
		final List<String> numbers = new ArrayList<String>();
		final List<Bet> bets = new ArrayList<Bet>();
		final Map<Show, Long> review = new HashMap<Show, Long>();
		final Map<String, Set<String>> signs = new HashMap<String, Set<String>>();
		final Map<String, Long> resetOk = new HashMap<String, Long>();
	}

	static State S;

	static void register(Map<String, Backend.Handler> api, Map<String, Backend.Page> pages) {
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "backend-steps");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleWithFixedDelay(() -> {
			Store st = Backend.store;
			if (st != null) {
				synchronized (st) {
					try {
						state(st);
					} catch (RuntimeException e) {
						Backend.log("step: " + e);
					}
				}
			}
		}, 1, 1, TimeUnit.SECONDS);

		// ---- login, register, SMS codes, phone, password
		api.put("login", r -> {
			User u = r.store.userByLogin(r.get("username"));
			return u == null || u.password == null || !u.password.equals(r.get("userpass")) ? null : one(userRow(u));
		});
		api.put("qqlogin", r -> {
			Store st = r.store;
			String id = txt(r, "userid");
			if (id == null) {
				return null;
			}
			User u = st.user(id);
			if (u == null) {
				String nick = txt(r, "username");
				if (nick == null || st.userByName(nick) != null) {
					nick = (nick == null ? "QQ用户" : nick) + st.nextUserNo;
				}
				u = st.addUser(id, null, null, nick);
				u.openid = true;
				u.sexid = "2".equals(r.get("sexid")) ? "2" : "1";
				String img = txt(r, "userimg");
				u.userimg = img != null && img.startsWith("http") ? img : st.defaultImg();
				u.province = txt(r, "province");
				u.city = txt(r, "city");
				Backend.log("new QQ user " + id + " " + nick);
			}
			return one(userRow(u));
		});
		api.put("sendsms", r -> {
			String phone = txt(r, "phoneno");
			if (phone == null) {
				return "error";
			}
			r.store.sms(phone);
			return "ok";
		});
		api.put("registuser", r -> {
			Store st = r.store;
			String phone = txt(r, "loginname"), nick = txt(r, "nickname"), pw = txt(r, "password");
			if (!codeOk(r, phone)) {
				return "code";
			}
			if (st.userByLogin(phone) != null) {
				return "phone";
			}
			if (nick == null || pw == null) {
				return "error";
			}
			if (st.userByName(nick) != null) {
				return "info";
			}
			User u = st.addUser(null, phone, pw, nick);
			u.province = txt(r, "province");
			u.city = txt(r, "city");
			u.area = txt(r, "area");
			st.sms.remove(phone);
			Backend.log("new user " + u.userid + " " + phone + " " + nick);
			return "ok";
		});
		api.put("phonechecked", r -> r.user() != null && r.user().loginname != null ? "ok" : "error");
		api.put("checkphone", r -> {
			User u = r.user();
			String phone = txt(r, "phoneno");
			if (u == null || phone == null) {
				return "error";
			}
			if (!codeOk(r, phone)) {
				return "code";
			}
			User other = r.store.userByLogin(phone);
			if (other != null && other != u) {
				return "phone";
			}
			u.loginname = phone;
			r.store.sms.remove(phone);
			return "ok";
		});
		api.put("checkphone2", r -> {
			String phone = txt(r, "phoneno");
			if (!codeOk(r, phone)) {
				return "code";
			}
			User u;
			if (r.get("userid") != null) {
				u = r.user();
				if (u == null) {
					return "error";
				}
				if (u.openid) {
					return "qq";
				}
				if (!phone.equals(u.loginname)) {
					return "notyourphone";
				}
			} else {
				u = r.store.userByLogin(phone);
				if (u == null) {
					return "notyourphone";
				}
				if (u.openid) {
					return "qq";
				}
			}
			r.store.sms.remove(phone);
			state(r.store).resetOk.put(phone, r.store.now());
			return "ok";
		});
		api.put("resetpass", r -> {
			String phone = txt(r, "phoneno"), pw = txt(r, "pw");
			State s = state(r.store);
			Long t = phone == null ? null : s.resetOk.get(phone);
			User u = r.store.userByLogin(phone);
			if (t == null || r.store.now() - t > CODE_MS || u == null || pw == null) {
				return "error";
			}
			u.password = pw;
			s.resetOk.remove(phone);
			return "ok";
		});

		// ---- my page and user pages
		api.put("getgoldbyid", r -> r.user() == null ? null : r.user().gold);
		api.put("getuserinfolite", r -> {
			User u = r.user();
			return u == null ? null
					: one(obj("userimg", u.userimg, "username", u.nickname, "province", u.province, "city", u.city, "area", u.area));
		});
		api.put("getuserbuylistpage2", r -> {
			Store st = r.store;
			User u = r.user();
			int type = r.getInt("type", 0);
			List<Object> l = new ArrayList<Object>();
			Set<Period> seen = new HashSet<Period>();
			for (int i = st.buys.size() - 1; u != null && i >= 0; i--) {
				Period p = st.buys.get(i).period;
				boolean shown = st.shown(p);
				if (st.buys.get(i).user != u || !seen.add(p) || type == 1 && shown || type == 2 && !shown) {
					continue;
				}
				Map<String, Object> m = obj("goodsid", p.goodsid, "periodid", p.periodid, "countid", p.countid, "goodsname",
						p.goods.name, "goodsimg", p.goods.goodsimg, "username", shown ? p.winner.nickname : null, "goodsprice",
						p.goodsprice, "partin", p.partin, "isopen", p.stoptime == 0 ? 1 : 2, "showflag", shown ? 1 : 0);
				if (shown) {
					m.put("opencode", Store.code(p.opencode));
					m.put("opentime", Store.fmt(p.resulttime));
				}
				l.add(m);
			}
			return page(r, l);
		});
		api.put("getuserwinpage", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Period p : r.user() == null ? new ArrayList<Period>() : r.store.wins(r.user())) {
				l.add(obj("goodsid", p.goodsid, "countid", p.countid, "goodsname", p.goods.name, "goodsimg", p.goods.goodsimg,
						"goodsprice", p.goodsprice, "result", p.opencode, "opentime", Store.fmt(p.resulttime)));
			}
			return page(r, l);
		});
		api.put("getshowgoodspage", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Show s : r.user() == null ? new ArrayList<Show>() : published(r.store, r.user().userid, 0)) {
				Store.Goods g = r.store.goods(s.goodsid);
				l.add(obj("goodsid", s.goodsid, "countid", s.countid, "goodsname", g.name, "goodsimg", g.goodsimg, "isshow", 1));
			}
			return page(r, l);
		});

		// ---- shows
		api.put("getshowgoods", r -> {
			Store st = r.store;
			User u = r.user();
			state(st);
			List<Object> l = new ArrayList<Object>();
			if (u != null && r.getInt("type", 0) == 1) {
				for (Period p : st.wins(u)) {
					if (st.show(p.goodsid, p.countid) == null) {
						l.add(showRow(p, null));
					}
				}
			} else if (u != null) {
				List<Show> mine = new ArrayList<Show>();
				for (Show s : st.shows) {
					if (s.userid.equals(u.userid)) {
						mine.add(s);
					}
				}
				for (Show s : newest(mine)) {
					l.add(showRow(st.period(s.goodsid, s.countid), s));
				}
			}
			return Json.rows(l);
		});
		api.put("getusershow", r -> {
			Store st = r.store;
			state(st);
			Show s = st.show(r.getInt("goodsid", 0), r.getInt("countid", 0));
			if (s == null) {
				return null;
			}
			Period p = st.period(s.goodsid, s.countid);
			User w = st.user(s.userid);
			return one(obj("userid", w.userid, "userimg", w.userimg, "username", w.nickname, "howmany", st.units(w, p), "countid",
					s.countid, "goodsname", p.goods.name, "showtitle", s.title, "showtime", Store.fmt(s.time), "showcontent",
					s.content));
		});
		pages.put("usershow.php", r -> {
			Store st = r.store;
			state(st);
			Show s = st.show(r.getInt("goodsid", 0), r.getInt("countid", 0));
			if (s == null) {
				return Backend.html("晒单", "<p>暂无晒单</p>");
			}
			User w = st.user(s.userid);
			return Backend.html(s.title, "<h3>" + Backend.esc(s.title) + "</h3><p>" + Backend.esc(w.nickname) + " "
					+ Store.fmt(s.time) + "</p><p>" + Backend.esc(s.content).replace("\n", "<br />") + "</p>");
		});
		api.put("getgoodsshowpage", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Show s : published(r.store, null, r.getInt("goodsid", 0))) {
				User w = r.store.user(s.userid);
				l.add(obj("userid", w.userid, "userimg", w.userimg, "username", w.nickname, "showtime", Store.fmt(s.time),
						"showtitle", s.title, "showcontent", s.content, "goodsid", s.goodsid, "countid", s.countid));
			}
			return page(r, l);
		});
		api.put("addshow", r -> {
			Store st = r.store;
			User u = r.user();
			Period p = st.period(r.getInt("goodsid", 0), r.getInt("countid", 0));
			String title = txt(r, "showtitle"), content = txt(r, "showcontent");
			if (u == null || p == null || !st.shown(p) || p.winner != u || title == null || content == null) {
				return "error";
			}
			Show s = st.show(p.goodsid, p.countid);
			if (s != null && s.checkflag != 1) {
				return "error";
			}
			if (s == null) {
				s = new Show();
				s.userid = u.userid;
				s.goodsid = p.goodsid;
				s.countid = p.countid;
				st.shows.add(s);
			}
			s.title = title;
			s.content = content;
			s.time = st.now();
			s.checkflag = 0;
			s.about = "";
			state(st).review.put(s, s.time);
			return "ok";
		});

		// ---- settings
		api.put("editusersex", r -> {
			String sex = r.get("sexid");
			if (r.user() == null || !"1".equals(sex) && !"2".equals(sex)) {
				return "error";
			}
			r.user().sexid = sex;
			return "ok";
		});
		api.put("uploaduserimg", r -> {
			User u = r.user();
			Request.Part f = r.file("filepath");
			String name = f == null ? null : r.get("filename", f.filename);
			if (u == null || name == null || !name.matches("[\\w.-]+") || name.startsWith(".")) {
				return "error";
			}
			r.store.uploads.put(name, f.data);
			u.userimg = r.store.base + "/images/userimg/" + name;
			Backend.log("avatar " + u.userid + " " + name + " (" + f.data.length + " bytes)");
			return "ok";
		});
		api.put("checknew", r -> {
			String sent = txt(r, "editionno");
			// release table: the latest only
			String[] last = { System.getProperty("yiyuangou.edition", "1.0"), System.getProperty("yiyuangou.versioncode", "1"),
					"新增自动购买、晒单、每日领金币和乐翻天游戏。" };
			if (sent == null) {
				return null;
			}
			return obj("result", one(obj("editionno", sent, "about", sent.equals(last[0]) ? last[2] : "")), "latest", one(obj(
					"editionno", last[0], "about", last[2], "url", r.store.base + "/download/app-" + last[0] + ".apk", "versioncode",
					last[1])));
		});
		api.put("editusername", r -> {
			User u = r.user();
			String name = txt(r, "username");
			if (u == null || name == null) {
				return "error";
			}
			User other = r.store.userByName(name);
			if (other != null && other != u) {
				return "info";
			}
			u.nickname = name;
			return "ok";
		});
		api.put("editusersign", r -> {
			if (r.user() == null) {
				return "error";
			}
			r.user().sign = r.get("sign", "");
			return "ok";
		});
		api.put("feedback", r -> {
			Store.Feedback f = new Store.Feedback();
			f.userid = r.get("userid");
			f.content = r.get("content", "");
			f.time = r.store.now();
			r.store.feedback.add(f);
			Backend.log("feedback from " + f.userid + ": " + f.content);
			return "ok";
		});

		// ---- addresses
		api.put("getuseraddress", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Address a : r.store.addresses) {
				if (r.user() != null && a.userid.equals(r.user().userid)) {
					l.add(obj("id", a.id, "userid", a.userid, "name", a.name, "phoneno", a.phoneno, "province", a.province, "city",
							a.city, "area", a.area == null ? "" : a.area, "detial", a.detail, "addressflag", a.addressflag, "zipcode",
							a.zipcode, "isuse", a.isuse, "isok", a.isok));
				}
			}
			return Json.rows(l);
		});
		api.put("adduseradress", r -> {
			Address a = new Address();
			if (!fillAddress(r, a)) {
				return "error";
			}
			a.id = r.store.nextAddressId++;
			r.store.addresses.add(a);
			return "ok";
		});
		api.put("getuseradressone", r -> {
			Address a = address(r);
			return a == null ? null
					: one(obj("name", a.name, "phoneno", a.phoneno, "province", a.province, "city", a.city, "area", a.area,
							"zipcode", a.zipcode, "detial", a.detail, "addressflag", a.addressflag, "isuse", a.isuse));
		});
		api.put("edituseradress", r -> {
			Address a = address(r);
			return a != null && fillAddress(r, a) ? "ok" : "error";
		});

		// ---- game and daily gold
		api.put("getgameinfo", r -> {
			State s = state(r.store);
			User u = r.user();
			int g = s.numbers.size() + 1, odd = 0, even = 0;
			Bet mine = null;
			for (Bet b : s.bets) {
				if (b.gameid == g) {
					odd += b.value == 1 ? 1 : 0;
					even += b.value == 2 ? 1 : 0;
					mine = b.user == u ? b : mine;
				}
			}
			long draw = s.t0 + g * s.round;
			return one(obj("totalgrade", u == null ? null : u.points, "totalsliver", u == null ? null : u.silver, "partcount",
					mine == null ? 0 : mine.points, "partvalue", mine == null ? 0 : mine.value, "gameid", g, "lefttime",
					Math.max(1, (draw - r.store.now() + 999) / 1000), "gameabout",
					"每" + dur(s.round) + "一期，揭晓前" + dur(s.close) + "停止参与。<br />用积分猜开奖号码的单双，猜中得2倍银币，25银币可兑换1金币。",
					"opentime", "本期揭晓时间：<br />" + Store.fmt(draw), "partin",
					Arrays.asList(obj("total", odd), obj("total", even))));
		});
		api.put("getgameresult", r -> {
			State s = state(r.store);
			int g = r.getInt("gameid", 0);
			if (g < 1 || g > s.numbers.size()) {
				return null;
			}
			String n = s.numbers.get(g - 1);
			return obj("result", n, "value", parity(n));
		});
		api.put("partingame1", r -> {
			State s = state(r.store);
			User u = r.user();
			long howmany = r.getLong("howmany", Long.MIN_VALUE);
			int value = r.getInt("gamevalue", 0), g = s.numbers.size() + 1;
			if (u == null || howmany == Long.MIN_VALUE || value != 1 && value != 2) {
				return "error";
			}
			if (howmany < 1) {
				return "zero";
			}
			if (r.getInt("gameid", 0) != g) {
				return "gameover";
			}
			if (s.t0 + g * s.round - r.store.now() < s.close) {
				return "timeout";
			}
			for (Bet b : s.bets) {
				if (b.gameid == g && b.user == u) {
					return "partin";
				}
			}
			if (u.points < howmany) {
				return "grade";
			}
			Bet b = new Bet();
			b.user = u;
			b.gameid = g;
			b.value = value;
			b.points = howmany;
			s.bets.add(b);
			u.points -= howmany;
			return "ok";
		});
		api.put("excharge", r -> {
			state(r.store);
			User u = r.user();
			long n = r.getLong("howmany", Long.MIN_VALUE);
			if (u == null || n == Long.MIN_VALUE) {
				return "error";
			}
			if (n < 1) {
				return "zero";
			}
			if (u.silver < 25 * n) {
				return "silver";
			}
			u.silver -= 25 * n;
			u.gold += n;
			r.store.ledger(u, 3, "", n);
			return "ok";
		});
		pages.put("mygame.php", r -> {
			State s = state(r.store);
			User u = r.user();
			if (u == null) {
				return Backend.html("我的参与记录", "<p>没有找到用户</p>");
			}
			StringBuilder sb = new StringBuilder("<table width=\"100%\"><tr><th>期号</th><th>押注</th><th>积分</th><th>开奖</th><th>银币</th></tr>");
			int n = 0;
			for (int i = s.bets.size() - 1; i >= 0; i--) {
				Bet b = s.bets.get(i);
				if (b.user == u) {
					String num = b.gameid <= s.numbers.size() ? s.numbers.get(b.gameid - 1) : null;
					sb.append("<tr><td>第").append(b.gameid).append("期</td><td>").append(b.value == 1 ? "单" : "双").append("</td><td>")
							.append(b.points).append("</td><td>")
							.append(num == null ? "未揭晓" : num + (parity(num) == 1 ? " 单" : " 双")).append("</td><td>")
							.append(b.won < 0 ? "-" : b.won > 0 ? "+" + b.won : "0").append("</td></tr>");
					n++;
				}
			}
			return Backend.html("我的参与记录", n == 0 ? "<p>您还没有参与记录</p>" : sb.append("</table>").toString());
		});
		pages.put("notlogin.php", r -> Backend.html("提示", "<p>" + Backend.esc(r.get("info", "")) + "</p>"));
		api.put("getsignday", r -> {
			User u = r.user();
			if (u == null) {
				return null;
			}
			String month = Store.fmt(r.store.now()).substring(0, 8);
			List<Object> l = new ArrayList<Object>();
			for (String d : signs(state(r.store), u.userid)) {
				if (d.startsWith(month)) {
					l.add(obj("day", Integer.parseInt(d.substring(8))));
				}
			}
			return l;
		});
		api.put("signday", r -> {
			User u = r.user();
			if (u == null) {
				return "error";
			}
			if (!signs(state(r.store), u.userid).add(Store.fmt(r.store.now()).substring(0, 10))) {
				return "signed";
			}
			u.gold += 1;
			r.store.ledger(u, 3, "", 1);
			return "ok";
		});
	}

	/** the State of this Store, stepped to now */
	static State state(Store st) {
		if (S == null || S.st != st) {
			State s = new State();
			s.st = st;
			s.started = st.now();
			s.round = Long.getLong("yiyuangou.gameround", 900L) * 1000;
			s.close = Long.getLong("yiyuangou.gameclose", 300L) * 1000;
			s.t0 = s.started / s.round * s.round;
			for (Store.Ledger l : st.ledger) {
				if (l.type == 3 && l.howmany == 1) {
					signs(s, l.userid).add(Store.fmt(l.time).substring(0, 10));
				}
			}
			S = s;
		}
		step(S);
		return S;
	}

	static void step(State s) {
		Store st = s.st;
		long now = st.now(), ship = Math.max(1, Long.getLong("yiyuangou.ship", 300L) * 1000);
		long rev = Long.getLong("yiyuangou.review", 60L) * 1000;
		for (Iterator<Map.Entry<Show, Long>> it = s.review.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Show, Long> e = it.next();
			Show sh = e.getKey();
			if (sh.checkflag == 0 && now < e.getValue() + rev) {
				continue;
			}
			if (sh.checkflag == 0) {
				boolean ok = sh.title.trim().length() > 0 && sh.content.trim().length() >= 10;
				sh.checkflag = ok ? 2 : 1;
				sh.about = ok ? "" : "晒单内容太少，请写满10个字后重新晒单";
				Backend.log("show " + sh.goodsid + "/" + sh.countid + (ok ? " published" : " rejected"));
			}
			it.remove();
		}
		for (Period p : st.periods) {
			if (p.winner != null && p.resulttime > s.started && st.shown(p)) {
				p.isget = (int) Math.max(p.isget, Math.min(2, (now - p.resulttime) / ship));
			}
		}
		while (s.t0 + (s.numbers.size() + 1) * s.round <= now) {
			int g = s.numbers.size() + 1;
			String n = String.format("%05d", st.rnd.nextInt(100000));
			s.numbers.add(n);
			for (Bet b : s.bets) {
				if (b.gameid == g) {
					b.won = b.value == parity(n) ? 2 * b.points : 0;
					b.user.silver += b.won;
				}
			}
		}
	}

	/** 1 odd, 2 even */
	static int parity(String n) {
		return (n.charAt(n.length() - 1) - '0') % 2 == 1 ? 1 : 2;
	}

	static String dur(long ms) {
		return ms % 60000 == 0 ? ms / 60000 + "分钟" : ms / 1000 + "秒";
	}

	static Set<String> signs(State s, String userid) {
		Set<String> d = s.signs.get(userid);
		if (d == null) {
			s.signs.put(userid, d = new TreeSet<String>());
		}
		return d;
	}

	static Map<String, Object> userRow(User u) {
		return obj("userid", u.userid, "id", u.id, "username", u.nickname, "userimg", u.userimg, "gold", u.gold, "sign", u.sign,
				"loginname", u.loginname, "sexid", u.sexid);
	}

	static Map<String, Object> showRow(Period p, Show s) {
		return obj("goodsid", p.goodsid, "countid", p.countid, "goodsname", p.goods.name, "goodsimg", p.goods.goodsimg, "isshow",
				s == null ? 0 : 1, "isget", p.isget, "showout", s != null && s.checkflag == 2 ? 1 : 0, "checkflag",
				s == null ? null : s.checkflag, "about", s == null ? "" : s.about);
	}

	/** published shows of a user (userid) or of a goods (goodsid > 0), newest first */
	static List<Show> published(Store st, String userid, int goodsid) {
		state(st);
		List<Show> l = new ArrayList<Show>();
		for (Show s : st.shows) {
			if (s.checkflag == 2 && (userid == null || s.userid.equals(userid)) && (goodsid == 0 || s.goodsid == goodsid)) {
				l.add(s);
			}
		}
		return newest(l);
	}

	static List<Show> newest(List<Show> l) {
		Collections.sort(l, (a, b) -> Long.compare(b.time, a.time));
		return l;
	}

	/** the code sent in param code is the phone's latest, and fresh */
	static boolean codeOk(Request r, String phone) {
		Store.Sms s = phone == null ? null : r.store.sms.get(phone);
		return s != null && s.code.equals(r.get("code", "").trim()) && r.store.now() - s.time <= CODE_MS;
	}

	/** the param, trimmed; null when absent or blank */
	static String txt(Request r, String k) {
		String v = r.get(k);
		return v == null || v.trim().isEmpty() ? null : v.trim();
	}

	static List<Object> one(Object o) {
		return new ArrayList<Object>(Collections.singletonList(o));
	}

	static Object page(Request r, List<Object> l) {
		return Json.rows(Json.page(l, r.getInt("pagesize", 10), r.getInt("pageindex", 1)));
	}

	/** the address addressid of user userid, or null */
	static Address address(Request r) {
		for (Address a : r.store.addresses) {
			if (a.id == r.getInt("addressid", 0) && a.userid.equals(r.get("userid"))) {
				return a;
			}
		}
		return null;
	}

	/** fills the address from the params (false when a required one is missing); isuse 1 clears the user's other defaults */
	static boolean fillAddress(Request r, Address a) {
		User u = r.user();
		String name = txt(r, "name"), phone = txt(r, "phoneno"), province = txt(r, "province"), city = txt(r, "city");
		if (u == null || name == null || phone == null || province == null || city == null) {
			return false;
		}
		a.userid = u.userid;
		a.name = name;
		a.phoneno = phone;
		a.province = province;
		a.city = city;
		a.area = txt(r, "area");
		a.detail = r.get("detail", "").trim();
		a.addressflag = r.get("addressflag", "").trim();
		a.zipcode = r.getInt("zipcode", 0);
		a.isuse = r.getInt("isuse", 0) == 1 ? 1 : 0;
		if (a.isuse == 1) {
			for (Address o : r.store.addresses) {
				if (o != a && o.userid.equals(u.userid)) {
					o.isuse = 0;
				}
			}
		}
		return true;
	}
}
