// Stand-in for the app's backend: the in-memory data model, seeded at start.
// Seed logins (the app sends the hex MD5 of the password; stored as sent):
//   13800000001 / 123456  userid "u10001" 幸运星 (wins in every shipping and show state)
//   13800000002 / 123456  userid "u10002" 小王
//   13800000004 / 123456  userid "u10004" 阿花
//   QQ sign-in account: userid (openid) "QQ10003" QQ网友, no password
// All handlers run while holding this object's lock (Backend dispatches under synchronized(store)).
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {
	public static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	public static class User {
		public String userid, loginname, password, nickname, sexid = "1", sign = "", userimg, province, city, area;
		public int id;
		public boolean openid;
		public long gold, points, silver;
	}

	public static class Goods {
		public int id, category, goodsprice, isnew;
		public String name, discript, goodsimg;
		public boolean withdrawn;
	}

	public static class Period {
		public int periodid, goodsid, countid, goodsprice, partin;
		public Goods goods;
		public final List<Integer> free = new ArrayList<Integer>();
		public final List<Buy> buys = new ArrayList<Buy>();
		/** 0 while on sale; else the last buy's time */
		public long stoptime, resulttime, opencode;
		public User winner;
		/** winner's shipping state: 0 not shipped, 1 shipped, 2 received */
		public int isget;
	}

	public static class Buy {
		public User user;
		public Period period;
		public int units;
		public long time;
		public final List<Integer> codes = new ArrayList<Integer>();
	}

	public static class Ledger {
		public String userid, goodsname;
		public long time, howmany;
		/** 1 recharge, 2 purchase, 3 claim */
		public int type;
	}

	public static class Address {
		public int id, zipcode, isuse, isok = 1;
		public String userid, name, phoneno, province, city, area, detail = "", addressflag = "";
	}

	public static class Show {
		public String userid, title, content, about = "";
		public int goodsid, countid;
		public long time;
		/** 0 pending, 1 rejected (about = reason), 2 published */
		public int checkflag;
	}

	public static class HomePic {
		public int typeid, picid, valueid;
		public String src;
	}

	public static class Banner {
		public int type, value;
		public String img, bgcolor;
	}

	public static class Feedback {
		public String userid, content;
		public long time;
	}

	public static class Sms {
		public String code;
		public long time;
	}

	public static class AutoOrder {
		public User user;
		public Goods goods;
		public int times, periods;
		public long time;
	}

	public final String base;
	/** added to the system clock; the seed runs in the past */
	public long offset;
	public final Random rnd = new Random();
	public final List<User> users = new ArrayList<User>();
	public final List<Goods> goods = new ArrayList<Goods>();
	public final List<Period> periods = new ArrayList<Period>();
	/** every buy record of the site, in time order */
	public final List<Buy> buys = new ArrayList<Buy>();
	public final List<Ledger> ledger = new ArrayList<Ledger>();
	public final List<Address> addresses = new ArrayList<Address>();
	public final List<Show> shows = new ArrayList<Show>();
	public final List<HomePic> homePics = new ArrayList<HomePic>();
	public final List<Banner> banners = new ArrayList<Banner>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	public final List<AutoOrder> orders = new ArrayList<AutoOrder>();
	/** phone -> latest code */
	public final Map<String, Sms> sms = new HashMap<String, Sms>();
	/** file name -> bytes, served at /images/userimg/<file> */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	public int nextUserNo = 10001, nextPeriodId = 1, nextAddressId = 1;
	long lastBuyTime;

	public Store(String base) {
		this.base = base;
		seed();
	}

	public long now() {
		return System.currentTimeMillis() + offset;
	}

	public static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
	}

	public static String fmtMs(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(t);
	}

	/** parses yyyy-MM-dd HH:mm:ss[.SSS]; -1 when unreadable */
	public static long parseTime(String s) {
		try {
			String f = s.indexOf('.') > 0 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss";
			return new SimpleDateFormat(f).parse(s.trim()).getTime();
		} catch (ParseException | RuntimeException e) {
			return -1;
		}
	}

	public String defaultImg() {
		return base + "/images/userimg/default.jpg";
	}

	public static String code(long c) {
		return String.valueOf(c);
	}

	// ---- users

	public User user(String userid) {
		for (User u : users) {
			if (u.userid.equals(userid)) {
				return u;
			}
		}
		return null;
	}

	public User userByLogin(String loginname) {
		for (User u : users) {
			if (loginname != null && loginname.equals(u.loginname)) {
				return u;
			}
		}
		return null;
	}

	public User userByName(String nickname) {
		for (User u : users) {
			if (u.nickname.equals(nickname)) {
				return u;
			}
		}
		return null;
	}

	/** New user with gold/points/silver 0, sexid "1", sign "", default avatar; userid null = assign "u"+id. */
	public User addUser(String userid, String loginname, String password, String nickname) {
		User u = new User();
		u.id = nextUserNo++;
		u.userid = userid != null ? userid : "u" + u.id;
		u.loginname = loginname;
		u.password = password;
		u.nickname = nickname;
		u.userimg = defaultImg();
		users.add(u);
		return u;
	}

	public Ledger ledger(User u, int type, String goodsname, long howmany) {
		Ledger l = new Ledger();
		l.userid = u.userid;
		l.time = now();
		l.type = type;
		l.goodsname = goodsname == null ? "" : goodsname;
		l.howmany = howmany;
		ledger.add(l);
		return l;
	}

	/** Makes a new 6-digit code for the phone (replacing the previous) and logs it. */
	public String sms(String phone) {
		Sms s = new Sms();
		s.code = String.valueOf(100000 + rnd.nextInt(900000));
		s.time = now();
		sms.put(phone, s);
		Backend.log("sms " + phone + " code " + s.code);
		return s.code;
	}

	// ---- goods and periods

	public Goods goods(int id) {
		for (Goods g : goods) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	public Period period(int periodid) {
		for (Period p : periods) {
			if (p.periodid == periodid) {
				return p;
			}
		}
		return null;
	}

	public Period period(int goodsid, int countid) {
		for (Period p : periods) {
			if (p.goodsid == goodsid && p.countid == countid) {
				return p;
			}
		}
		return null;
	}

	/** the goods' period on sale, or null */
	public Period onSale(int goodsid) {
		for (Period p : periods) {
			if (p.goodsid == goodsid && p.stoptime == 0) {
				return p;
			}
		}
		return null;
	}

	/** the goods' highest-numbered period, or null */
	public Period latest(int goodsid) {
		Period r = null;
		for (Period p : periods) {
			if (p.goodsid == goodsid && (r == null || p.countid > r.countid)) {
				r = p;
			}
		}
		return r;
	}

	/** the goods' most recent sold-out period, or null */
	public Period lastSoldOut(int goodsid) {
		Period r = null;
		for (Period p : periods) {
			if (p.goodsid == goodsid && p.stoptime > 0 && (r == null || p.countid > r.countid)) {
				r = p;
			}
		}
		return r;
	}

	/** sold out and result time reached */
	public boolean shown(Period p) {
		return p.stoptime > 0 && now() >= p.resulttime;
	}

	/** sold out, result time not reached */
	public boolean counting(Period p) {
		return p.stoptime > 0 && now() < p.resulttime;
	}

	/** seconds to the result, at least 1 */
	public long lefttime(Period p) {
		return Math.max(1, (p.resulttime - now() + 999) / 1000);
	}

	/** units the user holds in the period */
	public int units(User u, Period p) {
		int n = 0;
		for (Buy b : p.buys) {
			if (b.user == u) {
				n += b.units;
			}
		}
		return n;
	}

	/** the user's codes in the period, ascending */
	public List<Integer> codes(User u, Period p) {
		List<Integer> l = new ArrayList<Integer>();
		for (Buy b : p.buys) {
			if (b.user == u) {
				l.addAll(b.codes);
			}
		}
		java.util.Collections.sort(l);
		return l;
	}

	/** the buy record holding the period's opencode (drawn periods), else null */
	public Buy winBuy(Period p) {
		for (Buy b : p.buys) {
			if (b.codes.contains((int) p.opencode)) {
				return b;
			}
		}
		return null;
	}

	/** the user's last buy record in the period */
	public Buy lastBuy(User u, Period p) {
		Buy r = null;
		for (Buy b : p.buys) {
			if (b.user == u) {
				r = b;
			}
		}
		return r;
	}

	/** shown periods the user won, newest result first */
	public List<Period> wins(User u) {
		List<Period> l = new ArrayList<Period>();
		for (Period p : periods) {
			if (p.winner == u && shown(p)) {
				l.add(p);
			}
		}
		java.util.Collections.sort(l, new java.util.Comparator<Period>() {
			public int compare(Period a, Period b) {
				return Long.compare(b.resulttime, a.resulttime);
			}
		});
		return l;
	}

	/** the show of a period, or null */
	public Show show(int goodsid, int countid) {
		for (Show s : shows) {
			if (s.goodsid == goodsid && s.countid == countid) {
				return s;
			}
		}
		return null;
	}

	/** published shows (checkflag 2) of the goods, all periods */
	public int showcount(int goodsid) {
		int n = 0;
		for (Show s : shows) {
			if (s.goodsid == goodsid && s.checkflag == 2) {
				n++;
			}
		}
		return n;
	}

	/** Opens the goods' next period and lets the first waiting auto-buy order buy into it. */
	public Period open(Goods g) {
		Period last = latest(g.id);
		Period p = new Period();
		p.periodid = nextPeriodId++;
		p.goods = g;
		p.goodsid = g.id;
		p.countid = last == null ? 1 : last.countid + 1;
		p.goodsprice = g.goodsprice;
		for (int i = 1; i <= g.goodsprice; i++) {
			p.free.add(10000000 + i);
		}
		periods.add(p);
		for (Iterator<AutoOrder> it = orders.iterator(); it.hasNext();) {
			AutoOrder o = it.next();
			if (o.goods == g) {
				if (--o.periods <= 0) {
					it.remove();
				}
				int placed = buy(o.user, p, o.times);
				if (placed < o.times) {
					o.user.gold += o.times - placed;
					Backend.log("auto-buy refund " + o.user.userid + " " + (o.times - placed));
				}
				break;
			}
		}
		return p;
	}

	/**
	 * Buys up to units in the period while it is on sale (capped at units left): codes, one buy
	 * record with its own ms time, points += units; a sell-out runs the draw and opens the next
	 * period. Takes no gold. Returns the units placed.
	 */
	public int buy(User u, Period p, int units) {
		int n = Math.min(units, p.goodsprice - p.partin);
		if (p.stoptime != 0 || n < 1) {
			return 0;
		}
		Buy b = new Buy();
		b.user = u;
		b.period = p;
		b.units = n;
		b.time = lastBuyTime = Math.max(now(), lastBuyTime + 1);
		for (int i = 0; i < n; i++) {
			b.codes.add(p.free.remove(rnd.nextInt(p.free.size())));
		}
		p.buys.add(b);
		p.partin += n;
		buys.add(b);
		u.points += n;
		if (p.partin == p.goodsprice) {
			draw(p, b.time);
		}
		return n;
	}

	/** Cart item: buy, charge the units placed, ledger row type 2. Returns the units placed. */
	public int pay(User u, Period p, int units) {
		int n = buy(u, p, units);
		if (n > 0) {
			u.gold -= n;
			ledger(u, 2, p.goods.name, n);
		}
		return n;
	}

	/** the last 50 buy records of the site with time <= t, newest first */
	public List<Buy> last50(long t) {
		List<Buy> l = new ArrayList<Buy>();
		for (int i = buys.size() - 1; i >= 0 && l.size() < 50; i--) {
			if (buys.get(i).time <= t) {
				l.add(buys.get(i));
			}
		}
		return l;
	}

	/** HHmmssSSS of a time as a number */
	public static long hms(long t) {
		return Long.parseLong(fmtMs(t).substring(11).replace(":", "").replace(".", ""));
	}

	void draw(Period p, long stoptime) {
		p.stoptime = stoptime;
		long s = 0;
		for (Buy b : last50(stoptime)) {
			s += hms(b.time);
		}
		p.opencode = 10000001 + s % p.goodsprice;
		p.winner = winBuy(p).user;
		p.resulttime = stoptime + Long.getLong("yiyuangou.countdown", 180L) * 1000;
		Backend.log("sold out " + p.goods.name + " period " + p.countid + " (periodid " + p.periodid + ") code "
				+ p.opencode + " winner " + p.winner.userid + " at " + fmt(p.resulttime));
		if (!p.goods.withdrawn) {
			open(p.goods);
		}
	}

	// ---- seed

	void tick() {
		offset += (3 + rnd.nextInt(38)) * 60000L + rnd.nextInt(60000);
	}

	Goods addGoods(String name, int category, int price, int isnew, String discript) {
		Goods g = new Goods();
		g.id = goods.size() + 1;
		g.name = name;
		g.category = category;
		g.goodsprice = price;
		g.isnew = isnew;
		g.discript = discript;
		g.goodsimg = "goods/" + g.id + ".jpg";
		goods.add(g);
		open(g);
		return g;
	}

	/** buys the goods' period out in small lots, buyers in turn */
	Period buyOut(Goods g, User... by) {
		Period p = onSale(g.id);
		for (int i = 0; p.stoptime == 0; i++) {
			tick();
			pay(by[i % by.length], p, 1 + rnd.nextInt(Math.max(1, p.goodsprice / 3)));
		}
		return p;
	}

	Show addShow(Period p, int checkflag, String title, String content, String about) {
		Show s = new Show();
		s.userid = p.winner.userid;
		s.goodsid = p.goodsid;
		s.countid = p.countid;
		s.title = title;
		s.content = content;
		s.time = p.resulttime + 600000L;
		s.checkflag = checkflag;
		s.about = about;
		shows.add(s);
		return s;
	}

	void seed() {
		offset = -3 * 86400000L;
		User u1 = addUser(null, "13800000001", MD5_123456, "幸运星");
		u1.province = "广东省";
		u1.city = "深圳市";
		u1.area = "南山区";
		u1.sign = "好运常在";
		User u2 = addUser(null, "13800000002", MD5_123456, "小王");
		u2.province = "北京市";
		u2.city = "北京市";
		User u3 = addUser("QQ10003", null, null, "QQ网友");
		u3.openid = true;
		u3.sexid = "2";
		User u4 = addUser(null, "13800000004", MD5_123456, "阿花");
		u4.sexid = "2";
		u4.province = "浙江省";
		u4.city = "杭州市";
		u4.area = "西湖区";
		for (User u : users) {
			u.gold = 2000;
			ledger(u, 1, "", 2000);
		}
		ledger(u1, 3, "", 1);
		u1.gold += 1;

		addGoods("红米Note 4G 双卡手机", 1, 30, 0, "<p>5.5英寸大屏，八核处理器，<b>正品行货</b>，全国联保。</p>");
		Goods g2 = addGoods("华为荣耀畅玩 4X", 1, 50, 1, "<p>4G全网通，双卡双待，颜色随机。</p>");
		addGoods("足金转运珠手链", 2, 20, 0, "<p>足金999，约1克，附送红绳。</p>");
		Goods g4 = addGoods("925银 锁骨项链", 2, 10, 1, "<p>S925纯银，简约百搭。</p>");
		Goods g5 = addGoods("美的 智能电饭煲 4L", 3, 15, 0, "<p>24小时预约，多种烹饪模式。</p>");
		Goods g6 = addGoods("飞利浦 声波电动牙刷", 3, 8, 0, "<p>充电式，两档清洁模式。</p>");
		Goods g7 = addGoods("全棉斜纹四件套 1.8米", 4, 12, 0, "<p>100%纯棉，活性印染，不起球。</p>");
		addGoods("COACH 女士长款钱包", 5, 40, 0, "<p>专柜正品，附包装盒与购物小票。</p>");
		Goods g9 = addGoods("卡西欧 运动电子表", 6, 25, 1, "<p>50米防水，LED照明，世界时间。</p>");
		Goods g10 = addGoods("罗马仕 移动电源 10000mAh", 7, 5, 0, "<p>双USB输出，小巧便携。</p>");
		Goods g11 = addGoods("100元 手机话费充值卡", 7, 10, 0, "<p>全国通用，中奖后3个工作日内充值到账。</p>");
		Goods g12 = addGoods("旧款 蓝牙耳机", 7, 6, 0, "<p>蓝牙4.0，已停售。</p>");

		Period p;
		p = buyOut(g10, u1);
		p.isget = 2;
		addShow(p, 2, "充电宝到手啦", "第一次参与就中了，物流很快，包装完好，电量很足！", "");
		buyOut(g10, u1).isget = 1;
		p = buyOut(g10, u2, u4, u3);
		p.isget = 2;
		addShow(p, 2, "五块钱换来的充电宝", "真的中了，好开心，继续参与！", "");
		p = buyOut(g6, u1);
		p.isget = 2;
		addShow(p, 0, "牙刷收到了", "刷得很干净，推荐大家参与。", "");
		p = buyOut(g6, u2, u4);
		p.isget = 2;
		addShow(p, 2, "电动牙刷晒单", "做工不错，续航也可以。", "");
		p = buyOut(g11, u1);
		p.isget = 2;
		addShow(p, 1, "话费到账", "到账了", "图片不清晰，请重新上传");
		buyOut(g11, u1).isget = 0;
		p = buyOut(g11, u2, u3);
		p.isget = 2;
		addShow(p, 2, "一百元话费", "话费已经到账，感谢平台！", "");
		buyOut(g5, u1).isget = 2;
		buyOut(g12, u2, u3).isget = 1;
		g12.withdrawn = true;
		p = buyOut(g12, u2);
		p.isget = 2;
		addShow(p, 2, "蓝牙耳机晒单", "音质清楚，连接稳定。", "");
		buyOut(g4, u2, u3, u4).isget = 1;
		p = buyOut(g7, u1, u2, u4);
		p.isget = 2;
		addShow(p, 2, "四件套很舒服", "纯棉的，洗过也不起球。", "");
		for (Goods g : goods) {
			Period s = onSale(g.id);
			if (s != null) {
				int n = rnd.nextInt(3);
				for (int i = 0; i < n && s.goodsprice - s.partin > 2; i++) {
					tick();
					pay(users.get(rnd.nextInt(users.size())), s, 1 + rnd.nextInt((s.goodsprice - s.partin) / 3 + 1));
				}
			}
		}
		offset = 0;

		Address a = new Address();
		a.id = nextAddressId++;
		a.userid = u1.userid;
		a.name = "李明";
		a.phoneno = "13800000001";
		a.province = "广东省";
		a.city = "深圳市";
		a.area = "南山区";
		a.detail = "科技园路1号";
		a.addressflag = "家";
		a.zipcode = 518000;
		a.isuse = 1;
		addresses.add(a);

		int[][] pics = { { 1, 1, g2.id }, { 2, 2, 1 }, { 2, 3, 6 }, { 3, 4, 3 }, { 1, 5, g9.id } };
		for (int[] x : pics) {
			HomePic h = new HomePic();
			h.typeid = x[0];
			h.picid = x[1];
			h.valueid = x[2];
			h.src = "home/" + x[1] + ".png";
			homePics.add(h);
		}
		int[][] bans = { { 1, g2.id }, { 4, 1 }, { 4, 2 }, { 4, 3 }, { 2, 5 }, { 3, 1 } };
		String[] colors = { "#E8413C", "#F5A623", "#4A90E2", "#7ED321", "#9013FE", "#50E3C2" };
		for (int i = 0; i < bans.length; i++) {
			Banner b = new Banner();
			b.type = bans[i][0];
			b.value = bans[i][1];
			b.img = "banner/" + (i + 1) + ".png";
			b.bgcolor = colors[i];
			banners.add(b);
		}
	}
}
