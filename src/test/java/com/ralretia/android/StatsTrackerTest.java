/*
 * Checks that StatsTracker's static calls land in Amplitude's own SQLite database, which the test
 * reads back directly. Events should arrive only while a tracker is installed: the game's main
 * activity installs one on setup and shutdown removes it, so sends before and after must leave no
 * row. Rows may appear only after the calls return, so awaitRows polls for them.
 */
package com.ralretia.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalrilor.pandemic.Pandemic;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracker that the game installs sends to Amplitude, whose own database shows what it got.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTrackerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), and returns the last full read even if it
	 * has fewer than count rows, leaving the size check to the caller.
	 */
	private List<JSONObject> awaitRows(String table, int count) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < 100 && rows.size() < count; i++) {
			Thread.sleep(50);
			rows.clear();
			if (context.getDatabasePath("com.amplitude.api").exists()) {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("com.amplitude.api").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				// Ordering by id keeps rows in insertion order, so index 0 is the first event
				// sent.
				try (Cursor cursor = db.rawQuery("SELECT event FROM " + table + " ORDER BY id", null)) {
					while (cursor.moveToNext()) {
						rows.add(new JSONObject(cursor.getString(0)));
					}
				} catch (SQLiteException notYetCreated) {
					rows.clear();
				} finally {
					db.close();
				}
			}
		}
		return rows;
	}

	@Test
	public void eventsAndUserPropertiesReachAmplitudeWhileTheTrackerIsInstalled() throws Exception {
		// Shutting down first removes any tracker left by an earlier test, so this send happens
		// with none installed.
		StatsTracker.shutdown();
		StatsTracker.sendEvent("before init");
		Robolectric.buildActivity(Pandemic.class).setup();

		StatsTracker.setIdentifiers("test-amplitude-key");
		StatsTracker.setUserId("player-1");
		// These properties go only with the next event: 'game over' carries all four and 'menu'
		// carries none.
		StatsTracker.addPropertyForNextEvent("won", true);
		StatsTracker.addPropertyForNextEvent("turns", 12L);
		StatsTracker.addPropertyForNextEvent("ratio", 0.5f);
		StatsTracker.addPropertyForNextEvent("role", "medic");
		StatsTracker.sendEvent("game over");
		StatsTracker.sendEvent("menu");
		StatsTracker.setUserProperty("level", 3L);
		StatsTracker.shutdown();
		StatsTracker.sendEvent("after shutdown");

		List<JSONObject> identifys = awaitRows("identifys", 1);
		List<JSONObject> events = awaitRows("events", 2);
		assertEquals(2, events.size());
		assertEquals("game over", events.get(0).getString("event_type"));
		assertEquals("player-1", events.get(0).getString("user_id"));
		// The exact string also fixes key order and number forms: 12L is written as 12 and 0.5f as
		// 0.5.
		assertEquals("{\"won\":true,\"turns\":12,\"ratio\":0.5,\"role\":\"medic\"}", events.get(0).getJSONObject("event_properties").toString());
		assertEquals("menu", events.get(1).getString("event_type"));
		assertEquals(0, events.get(1).getJSONObject("event_properties").length());
		assertEquals(3, identifys.get(0).getJSONObject("user_properties").getJSONObject("$set").getInt("level"));
	}
}
