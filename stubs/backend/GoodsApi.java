// Stand-in for the app's backend: home, goods, draws, cart pay, charge, ledger and auto-buy requests.
package backend;

import static backend.Json.obj;
import static backend.Json.res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.Store.AutoOrder;
import backend.Store.Banner;
import backend.Store.Buy;
import backend.Store.Goods;
import backend.Store.HomePic;
import backend.Store.Ledger;
import backend.Store.Period;
import backend.Store.User;

public class GoodsApi {
	static final int ACCOUNT_PAGE = 10;

	static void register(Map<String, Backend.Handler> api, Map<String, Backend.Page> pages) {
		api.put("gethomeimages", r -> {
			List<Object> l = new ArrayList<Object>();
			for (HomePic h : r.store.homePics) {
				l.add(obj("typeid", h.typeid, "picid", h.picid, "valueid", h.valueid, "src", h.src));
			}
			return Json.rows(l);
		});
		api.put("getrecommentpic", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Banner b : r.store.banners) {
				l.add(obj("type", b.type, "value", b.value, "img", b.img, "bgcolor", b.bgcolor));
			}
			return Json.rows(l);
		});
		api.put("getallgoods", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Period p : onSale(r.store, 0)) {
				Map<String, Object> m = row(p);
				m.put("goodsimg", r.store.base + "/images/" + p.goods.goodsimg);
				l.add(m);
			}
			return res(l);
		});
		api.put("getgoodspagebytype", r -> goodsPage(r, 0));
		api.put("getgoodspagebygoodstype", r -> goodsPage(r, r.getInt("goodstype", 0)));
		api.put("getgoodssort", r -> {
			List<Period> l = onSale(r.store, 0);
			sort(l, r.getInt("type", 0), r.getInt("sortflag", 0));
			return Json.rows(rows(l));
		});
		api.put("getgoodsbyid", GoodsApi::goodsById);
		api.put("getgoodsbyidcountid", r -> {
			Store st = r.store;
			Period p = st.period(r.getInt("goodsid", 0), r.getInt("countid", 0));
			if (p == null) {
				return obj("result", null, "lastget", null);
			}
			Map<String, Object> m = row(p);
			m.put("discript", p.goods.discript);
			m.put("showcount", st.showcount(p.goodsid));
			Period prev = st.period(p.goodsid, p.countid - 1);
			return obj("result", one(m), "lastget", prev != null && st.shown(prev) ? one(winner(st, prev)) : null);
		});
		api.put("gettoopen", r -> {
			Store st = r.store;
			if (r.get("goodsid") != null || r.get("countid") != null) {
				Period p = st.period(r.getInt("goodsid", 0), r.getInt("countid", 0));
				return res(p != null && st.counting(p) ? one(obj("lefttime", st.lefttime(p))) : null);
			}
			List<Object> l = new ArrayList<Object>();
			for (Period p : byResult(st, false)) {
				Map<String, Object> m = row(p);
				m.put("lefttime", st.lefttime(p));
				l.add(m);
			}
			return Json.rows(l);
		});
		api.put("getnewopenpage", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Period p : byResult(r.store, true)) {
				l.add(drawRow(r.store, p));
			}
			return Json.rows(Json.page(l, r.getInt("pagesize", 10), r.getInt("pageindex", 1)));
		});
		api.put("getnewopenone", r -> {
			Period p = r.store.period(r.getInt("periodid", 0));
			return res(p != null && r.store.shown(p) ? one(drawRow(r.store, p)) : null);
		});
		api.put("getopendetial", GoodsApi::openDetail);
		api.put("getlast50time", r -> {
			long t = Store.parseTime(r.get("stoptime", ""));
			List<Object> l = new ArrayList<Object>();
			for (Buy b : t < 0 ? new ArrayList<Buy>() : r.store.last50(t)) {
				l.add(obj("parttime", Store.fmtMs(b.time), "username", b.user.nickname, "userid", b.user.userid, "type", 2));
			}
			return Json.rows(l);
		});
		api.put("getalllistpage", r -> {
			Store st = r.store;
			int goodsid = r.getInt("goodsid", 0), countid = r.getInt("countid", 0);
			Period p = countid != 0 ? st.period(goodsid, countid) : st.onSale(goodsid) != null ? st.onSale(goodsid) : st.latest(goodsid);
			List<Object> l = new ArrayList<Object>();
			for (int i = p == null ? -1 : p.buys.size() - 1; i >= 0; i--) {
				Buy b = p.buys.get(i);
				l.add(obj("userid", b.user.userid, "userimg", b.user.userimg, "username", b.user.nickname, "howmany", b.units,
						"time", Store.fmtMs(b.time)));
			}
			return Json.rows(Json.page(l, r.getInt("pagesize", 10), r.getInt("pageindex", 1)));
		});
		api.put("savechargeinfo", r -> {
			User u = r.user();
			long n = r.getLong("howmany", 0);
			if (u == null || n < 1 || !"1".equals(r.get("result"))) {
				return "error";
			}
			u.gold += n;
			r.store.ledger(u, 1, "", n);
			Backend.log("charge " + u.userid + " +" + n + " gold");
			return "ok";
		});
		api.put("getuseraccountdetial", r -> {
			User u = r.user();
			int type = r.getInt("type", 0);
			List<Object> l = new ArrayList<Object>();
			List<Ledger> all = r.store.ledger;
			for (int i = all.size() - 1; u != null && i >= 0; i--) {
				Ledger x = all.get(i);
				if (x.userid.equals(u.userid) && (type == 0) == (x.type == 2)) {
					l.add(obj("time", Store.fmt(x.time), "type", x.type, "goodsname", x.goodsname, "howmany", x.howmany));
				}
			}
			return Json.rows(Json.page(l, ACCOUNT_PAGE, r.getInt("pageindex", 1)));
		});
		api.put("getgoodsnameid", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Goods g : r.store.goods) {
				if (!g.withdrawn) {
					l.add(obj("goodsid", g.id, "goodsname", g.name, "goodsprice", g.goodsprice, "goodsimg", g.goodsimg));
				}
			}
			return Json.rows(l);
		});
		Backend.PAY.put("1", GoodsApi::payCart);
		Backend.PAY.put("2", GoodsApi::payAuto);
		pages.put("goodsinfo.php", r -> {
			Goods g = r.store.goods(r.getInt("goodsid", 0));
			if (g == null) {
				return Backend.html("商品详情", "<p>商品不存在</p>");
			}
			return Backend.html(g.name, "<h3>" + Backend.esc(g.name) + "</h3><p>每期 " + g.goodsprice + " 人次</p>" + g.discript);
		});
		pages.put("mycode.php", GoodsApi::myCode);
	}

	static List<Object> one(Object o) {
		List<Object> l = new ArrayList<Object>();
		l.add(o);
		return l;
	}

	/** list row of a period: id, periodid, countid, goodsname, goodsimg, goodsprice, partin, isnew */
	static Map<String, Object> row(Period p) {
		return obj("id", p.goodsid, "goodsid", p.goodsid, "periodid", p.periodid, "countid", p.countid, "goodsname", p.goods.name,
				"goodsimg", p.goods.goodsimg, "goodsprice", p.goodsprice, "partin", p.partin, "isnew", p.goods.isnew);
	}

	static List<Object> rows(List<Period> ps) {
		List<Object> l = new ArrayList<Object>();
		for (Period p : ps) {
			l.add(row(p));
		}
		return l;
	}

	/** periods on sale, by goods id; category 0 = all */
	static List<Period> onSale(Store st, int category) {
		List<Period> l = new ArrayList<Period>();
		for (Goods g : st.goods) {
			Period p = st.onSale(g.id);
			if (p != null && (category == 0 || g.category == category)) {
				l.add(p);
			}
		}
		return l;
	}

	/** 0 fewest units left, 1 most units sold, 2 price (sortflag 1 descending), 3 newest goods */
	static void sort(List<Period> l, final int sorttype, final int sortflag) {
		Collections.sort(l, new Comparator<Period>() {
			public int compare(Period a, Period b) {
				int c;
				if (sorttype == 0) {
					c = Integer.compare(a.goodsprice - a.partin, b.goodsprice - b.partin);
				} else if (sorttype == 1) {
					c = Integer.compare(b.partin, a.partin);
				} else if (sorttype == 2) {
					c = sortflag == 1 ? Integer.compare(b.goodsprice, a.goodsprice) : Integer.compare(a.goodsprice, b.goodsprice);
				} else {
					c = Integer.compare(b.goodsid, a.goodsid);
				}
				return c != 0 ? c : Integer.compare(a.goodsid, b.goodsid);
			}
		});
	}

	static Object goodsPage(Request r, int category) {
		List<Period> l = onSale(r.store, category);
		sort(l, r.getInt("sorttype", 0), r.getInt("sortflag", 0));
		return Json.rows(Json.page(rows(l), r.getInt("pagesize", 10), r.getInt("pageindex", 1)));
	}

	/** sold-out periods, newest result first: shown ones (shown true) or those in countdown */
	static List<Period> byResult(Store st, boolean shown) {
		List<Period> l = new ArrayList<Period>();
		for (Period p : st.periods) {
			if (shown ? st.shown(p) : st.counting(p)) {
				l.add(p);
			}
		}
		Collections.sort(l, new Comparator<Period>() {
			public int compare(Period a, Period b) {
				return a.resulttime != b.resulttime ? Long.compare(b.resulttime, a.resulttime) : Integer.compare(b.periodid, a.periodid);
			}
		});
		return l;
	}

	/** the winner block of a drawn period (lastget) */
	static Map<String, Object> winner(Store st, Period p) {
		User w = p.winner;
		return obj("showflag", 1, "goodsid", p.goodsid, "countid", p.countid, "userid", w.userid, "userimg", w.userimg,
				"username", w.nickname, "province", w.province, "city", w.city, "area", w.area, "howmany", st.units(w, p),
				"opencode", Store.code(p.opencode), "opentime", Store.fmt(p.resulttime), "parttime", Store.fmtMs(st.winBuy(p).time));
	}

	/** a row of the latest-draws list */
	static Map<String, Object> drawRow(Store st, Period p) {
		Map<String, Object> m = row(p);
		m.put("userid", p.winner.userid);
		m.put("userimg", p.winner.userimg);
		m.put("username", p.winner.nickname);
		m.put("howmany", st.units(p.winner, p));
		m.put("opencode", p.opencode);
		m.put("opentime", Store.fmt(p.resulttime));
		return m;
	}

	static Object goodsById(Request r) {
		Store st = r.store;
		Goods g = st.goods(r.getInt("goodsid", 0));
		if (g == null) {
			return obj("result", null, "lastget", null);
		}
		Period cur = st.onSale(g.id), p = cur != null ? cur : st.latest(g.id);
		Map<String, Object> m = obj("goodsimg", g.goodsimg, "goodsname", g.name, "goodsprice", g.goodsprice, "discript", g.discript,
				"countid", p.countid, "showcount", st.showcount(g.id), "periodid", cur == null ? null : cur.periodid, "partin", p.partin,
				"id", g.id, "isnew", g.isnew);
		Period last = st.lastSoldOut(g.id);
		Object lastget = last == null ? null : one(st.shown(last) ? winner(st, last) : obj("showflag", 0, "countid", last.countid));
		return obj("result", one(m), "lastget", lastget);
	}

	static Object openDetail(Request r) {
		Store st = r.store;
		Period p = st.period(r.getInt("goodsid", 0), r.getInt("countid", 0));
		if (p == null || p.stoptime == 0) {
			return res(null);
		}
		if (!st.shown(p)) {
			return res(one(obj("showflag", 0)));
		}
		Map<String, Object> m = winner(st, p);
		Period cur = st.onSale(p.goodsid);
		List<Object> numbers = new ArrayList<Object>();
		for (int c : st.codes(p.winner, p)) {
			numbers.add(obj("number", Store.code(c)));
		}
		m.put("id", p.goodsid);
		m.put("periodid", p.periodid);
		m.put("goodsname", p.goods.name);
		m.put("goodsimg", p.goods.goodsimg);
		m.put("goodsprice", p.goodsprice);
		m.put("lasttime", Store.fmtMs(st.lastBuy(p.winner, p).time));
		m.put("stoptime", Store.fmtMs(p.stoptime));
		m.put("maxcountid", cur != null ? cur.countid : st.latest(p.goodsid).countid);
		m.put("isover", cur == null ? 1 : 0);
		m.put("showcount", st.showcount(p.goodsid));
		m.put("number", numbers);
		return res(one(m));
	}

	/** pay flag 1: buy the cart's items */
	static Object payCart(Request r) {
		Store st = r.store;
		User u = r.user();
		List<Map<String, Object>> items = Json.parseArray(r.get("goods", ""));
		if (u == null || items == null) {
			return "error";
		}
		long total = 0;
		for (Map<String, Object> it : items) {
			total += Math.max(0, Json.num(it.get("goodsnum"), 0));
		}
		if (total > u.gold) {
			return "error";
		}
		long placed = 0;
		for (Map<String, Object> it : items) {
			Period p = st.period((int) Json.num(it.get("periodid"), 0));
			if (p != null) {
				placed += st.pay(u, p, (int) Json.num(it.get("goodsnum"), 0));
			}
		}
		Backend.log("pay " + u.userid + " " + placed + " of " + total + " units, gold left " + u.gold);
		return obj("result", "ok", "leftgold", u.gold);
	}

	/** pay flag 2: take the gold now, queue the auto-buy orders */
	static Object payAuto(Request r) {
		Store st = r.store;
		User u = r.user();
		List<Map<String, Object>> items = Json.parseArray(r.get("goods", ""));
		if (u == null || items == null) {
			return "error";
		}
		long total = 0;
		for (Map<String, Object> it : items) {
			Goods g = st.goods((int) Json.num(it.get("goodsid"), 0));
			long times = Json.num(it.get("howmanytimes"), 0), periods = Json.num(it.get("howmanyperiod"), 0);
			if (g == null || g.withdrawn || times < 1 || periods < 1) {
				return "error";
			}
			total += times * periods;
		}
		if (total > u.gold) {
			return "error";
		}
		u.gold -= total;
		for (Map<String, Object> it : items) {
			AutoOrder o = new AutoOrder();
			o.user = u;
			o.goods = st.goods((int) Json.num(it.get("goodsid"), 0));
			o.times = (int) Json.num(it.get("howmanytimes"), 0);
			o.periods = (int) Json.num(it.get("howmanyperiod"), 0);
			o.time = st.now();
			st.orders.add(o);
			st.ledger(u, 2, o.goods.name, (long) o.times * o.periods);
			Backend.log("auto-buy order " + u.userid + " " + o.goods.name + " " + o.times + " x " + o.periods + " periods");
		}
		return obj("result", "ok", "leftgold", u.gold);
	}

	/** /android/mycode.php: the user's codes in a period (userid + periodid, or goodsid + countid), opencode marked */
	static String myCode(Request r) {
		Store st = r.store;
		User u = r.user();
		Period p = r.get("periodid") != null ? st.period(r.getInt("periodid", 0))
				: st.period(r.getInt("goodsid", 0), r.getInt("countid", 0));
		if (u == null || p == null) {
			return Backend.html("我的号码", "<p>没有找到记录</p>");
		}
		String open = r.get("opencode", st.shown(p) ? Store.code(p.opencode) : "0");
		List<Integer> codes = st.codes(u, p);
		StringBuilder sb = new StringBuilder();
		sb.append("<h3>").append(Backend.esc(p.goods.name)).append("（第").append(p.countid).append("期）</h3>");
		sb.append("<p>").append(Backend.esc(u.nickname)).append(" 本期参与 ").append(codes.size()).append(" 人次</p><div>");
		for (int c : codes) {
			String s = Store.code(c);
			sb.append(s.equals(open) ? "<span style=\"color:#e8413c;font-weight:bold\">" + s + "</span> " : "<span>" + s + "</span> ");
		}
		if (codes.isEmpty()) {
			sb.append("<p>本期没有参与记录</p>");
		}
		return Backend.html("我的号码", sb.append("</div>").toString());
	}
}
