/*
 * Drives the odd/even game and daily-gold screens under Robolectric against the test server, and
 * checks what the screens show against the server's own answers. Each test logs in, builds the
 * activity, and acts through clicks and dialogs. It then reads balances back through data.php
 * calls or the shared Backend store. Round timing is steered on two separate clocks: later on the
 * server side, and the main looper's idle time on the page side. Tests that need an open round
 * therefore call freshRound first. Dialog input goes through enter, and passing messages are found
 * by walking the decor view tree.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.activity.GameActivity;
import com.garrevo.app.android.yiyuangou.activity.GameRuleActivity;
import com.garrevo.app.android.yiyuangou.activity.GetGoldActivity;
import com.garrevo.app.android.yiyuangou.activity.LoginActivity;
import com.garrevo.app.android.yiyuangou.activity.MyGameActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.model.DayCell;

import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** The odd/even game (bets, result, silver exchange, records, rules) and the daily gold. */
public class GameTest extends ServerTestCase {

	/**
	 * Returns the first entry of the getgameinfo result. With a null userid the parameter is left
	 * off, which still gives round data such as gameid and lefttime.
	 */
	private JSONObject info(String userid) throws Exception {
		return call("/data.php?flag=getgameinfo" + (userid == null ? "" : "&userid=" + userid)).getJSONArray("result")
				.getJSONObject(0);
	}

	/** Makes sure the open round has well over the 300 s closing time left. */
	private void freshRound() throws Exception {
		long left = info(null).getLong("lefttime");
		// When less than 400 s remain, later is given exactly the time left so that round runs
		// out. The margin keeps the test's clicks clear of the closing window.
		if (left < 400) {
			later(left);
		}
	}

	private GameActivity openGame() {
		// setup runs create, start and resume. Waiting for the participation line means the first
		// game info has been loaded and shown.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		waitForText(game.findViewById(R.id.ispartin), "本期");
		return game;
	}

	/** Enters the amount in the latest dialog and confirms it. */
	private static void enter(String amount) {
		// Takes the newest dialog, so it must be called right after the click that opened it. The
		// dialog's custom view must be the EditText itself, or the cast fails.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(amount);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits until an AppMsg (a view added to the activity) shows the text; queued messages take turns. */
	private static void waitForMsg(final Activity a, final String text) {
		waitFor(() -> {
			// Each poll advances the main looper by half a second, so timed messages queued behind
			// an earlier one get their turn to appear.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shows(a.getWindow().getDecorView(), text);
		});
	}

	/**
	 * Depth-first search for a TextView whose text contains the string. The instanceof test in the
	 * loop condition makes leaf views skip the child walk.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void oneBetAPeriodAndTheResultPaysTheRightSide() throws Exception {
		freshRound();
		String userid = login("13800000002", "123456");
		GameActivity game = openGame();
		// Both players' balances are read before any bet, so payouts can be checked as
		// differences.
		JSONObject mine = info(userid), other = info("u10001");
		int gameid = mine.getInt("gameid");
		assertEquals(View.VISIBLE, game.findViewById(R.id.singlebtn).getVisibility());
		assertEquals("第" + gameid + "期乐翻天", ((TextView) game.findViewById(R.id.gametitle)).getText().toString());

		game.findViewById(R.id.singlebtn).performClick();
		// Bets 3 on the odd side. The stake comes off totalgrade at once, as the next check shows.
		enter("3");
		waitForText(game.findViewById(R.id.ispartin), "本期参与单数3积分");
		assertEquals(mine.getLong("totalgrade") - 3, info(userid).getLong("totalgrade"));
		// A second bet in the same period is refused with a message, even on the other side.
		game.findViewById(R.id.doublebtn).performClick();
		waitForMsg(game, "一期只能参与一次");
		// The server keeps the same rule: a repeat by this user returns partin. The other user can
		// still bet 4 on gamevalue 2, which the payout check below treats as the even side.
		String again = "/data.php?flag=partingame1&howmany=1&gameid=" + gameid + "&gamevalue=2&userid=";
		assertEquals("partin", call(again + userid).getString("result"));
		assertEquals("ok", call(again.replace("howmany=1", "howmany=4") + "u10001").getString("result"));

		long left = info(null).getLong("lefttime");
		// later is given the round's remaining seconds so the draw falls due on the server.
		later(left);
		// the page's countdown started earlier on its own clock: let it run out with room to spare
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 60));
		final TextView side = (TextView) game.findViewById(R.id.result2_game);
		waitFor(() -> side.getVisibility() == View.VISIBLE);
		// A win pays twice the stake in silver. An odd result gives this player 3 × 2 = 6 and the
		// other user nothing; an even one gives the other user 4 × 2 = 8.
		boolean odd = side.getText().toString().equals("单数");
		assertEquals(mine.getLong("totalsliver") + (odd ? 6 : 0), info(userid).getLong("totalsliver"));
		assertEquals(other.getLong("totalsliver") + (odd ? 0 : 8), info("u10001").getLong("totalsliver"));
	}

	@Test
	public void aBetAfterTheCloseIsToldApart() throws Exception {
		freshRound();
		login("13800000002", "123456");
		GameActivity game = openGame();
		// Leaves 200 s, inside the 300 s closing window, so the bet must be turned away with the
		// closed-period message.
		later(info(null).getLong("lefttime") - 200);
		game.findViewById(R.id.doublebtn).performClick();
		enter("1");
		waitForMsg(game, "本期已截止");
	}

	@Test
	public void silverIsExchangedForGold() throws Exception {
		String userid = login("13800000004", "123456");
		// The store is changed under its own lock, since the server reads it while serving
		// requests.
		synchronized (Backend.store) {
			Backend.store.user(userid).silver += 60; // as won in the game
		}
		long silver = info(userid).getLong("totalsliver");
		long gold = call("/data.php?flag=getgoldbyid&userid=" + userid).getLong("result");
		GameActivity game = openGame();
		game.findViewById(R.id.exchange).performClick();
		// The offer is whole gold at 25 silver each, rounded down; for example, 60 silver offers
		// 60 / 25 = 2.
		assertEquals("您当前可兑换" + silver / 25 + "金币", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		enter("2");
		// Exchanging 2 gold costs 2 × 25 = 50 silver, and the page shows the new balance once the
		// reply is handled.
		waitForText(game.findViewById(R.id.leftsliver), "可用银币:" + (silver - 50));
		assertEquals(gold + 2, call("/data.php?flag=getgoldbyid&userid=" + userid).getLong("result"));
	}

	@Test
	public void theCountdownStopsWhenThePageIsLeftAfterAReload() throws Exception {
		freshRound();
		String userid = login("13800000004", "123456");
		synchronized (Backend.store) {
			// Exactly one gold's worth is added, so the exchange of 1 below succeeds whatever the
			// earlier balance.
			Backend.store.user(userid).silver += 25;
		}
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = c.get();
		waitForText(game.findViewById(R.id.ispartin), "本期");
		long silver = info(userid).getLong("totalsliver");
		// The exchange updates the page's figures before it is left. The countdown checked below
		// is therefore the one running after that update.
		game.findViewById(R.id.exchange).performClick();
		enter("1");
		waitForText(game.findViewById(R.id.leftsliver), "可用银币:" + (silver - 25));
		game.findViewById(R.id.back).performClick();
		c.pause().stop().destroy();
		TextView left = (TextView) game.findViewById(R.id.lefttime_game);
		String shown = left.getText().toString();
		// Five seconds of looper time would change a live countdown's text, so the text must stay
		// exactly as it was.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(shown, left.getText().toString());
	}

	@Test
	public void recordsAndRulesOpenFromTheGamePage() throws Exception {
		String userid = login("13800000002", "123456");
		GameActivity game = openGame();
		game.findViewById(R.id.gameabout).performClick();
		// In the about dialog, item 0 opens the records page and item 1 opens the rules.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent records = started(game);
		assertEquals(MyGameActivity.class.getName(), records.getComponent().getClassName());
		MyGameActivity my = Robolectric.buildActivity(MyGameActivity.class, records).setup().get();
		String url = shadowOf((WebView) my.findViewById(R.id.webview_mygame)).getLastLoadedUrl();
		// The records page is a WebView on the server's mygame page for this user. Fetching the
		// URL directly checks that the server really serves it.
		assertEquals(base + "/android/mygame.php?userid=" + userid, url);
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next()
				.contains("我的参与记录"));

		game.findViewById(R.id.gameabout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		GameRuleActivity rules = Robolectric.buildActivity(GameRuleActivity.class, started(game)).setup().get();
		assertTrue(((TextView) rules.findViewById(R.id.gamerule)).getText().toString().contains("25银币可兑换1金币"));
	}

	@Test
	public void todaysGoldIsClaimedOnce() throws Exception {
		// Run while not logged in: the page starts LoginActivity and finishes itself.
		GetGoldActivity out = Robolectric.buildActivity(GetGoldActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), started(out).getComponent().getClassName());
		assertTrue(out.isFinishing());

		String userid = login("13800000004", "123456");
		long gold = call("/data.php?flag=getgoldbyid&userid=" + userid).getLong("result");
		GetGoldActivity a = Robolectric.buildActivity(GetGoldActivity.class).setup().get();
		a.findViewById(R.id.getgold).performClick();
		waitForText(a.findViewById(R.id.getgold), "今日已领取");
		assertEquals(gold + 1, call("/data.php?flag=getgoldbyid&userid=" + userid).getLong("result"));
		assertEquals(String.valueOf(gold + 1), ACache.get(a).getAsString("mygold"));
		// One claim adds one gold on the server and writes the new total to the mygold cache
		// entry. It also marks the day, so signday then answers signed.
		assertEquals("signed", call("/data.php?flag=signday&userid=" + userid).getString("result"));

		// opened again: today is marked from getsignday, and a second claim is refused at once
		GetGoldActivity again = Robolectric.buildActivity(GetGoldActivity.class).setup().get();
		waitForText(again.findViewById(R.id.getgold), "今日已领取");
		GridView grid = (GridView) again.findViewById(R.id.grid_getgold);
		for (int i = 0; i < grid.getCount(); i++) {
			DayCell cell = (DayCell) grid.getItemAtPosition(i);
			// Cells with flag 3 are treated as today's: each must carry today's day of month and
			// isget 1.
			if (cell.getFlag() == 3) {
				assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), cell.getDay());
				assertEquals(1, cell.getIsget());
			}
		}
		again.findViewById(R.id.getgold).performClick();
		waitForMsg(again, "今天已经领过了");
		// The refused second claim leaves the gold total at a single claim.
		assertEquals(gold + 1, call("/data.php?flag=getgoldbyid&userid=" + userid).getLong("result"));
	}
}
