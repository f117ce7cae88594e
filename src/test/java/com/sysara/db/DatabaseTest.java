/*
 * Checks under Robolectric that building the app database fills each table from its bundled raw
 * file, and that SysaraDatabaseAdapter reads and writes model entities. lines() reads a raw file
 * for the expected sizes, and count() runs COUNT(*) over a table or a join. The second test takes
 * one row of the calendar file, finds it through the adapter, then inserts and updates entities
 * and reads them back.
 */
package com.sysara.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sysara.R;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.Note;
import com.sysara.db.model.WeatherForecast;
import com.sysara.db.tables.NoteTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled data loaded by the table classes and the database adapter. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * One application context serves both the database and the raw resource reads, so both come
     * from the same app sandbox.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void creatingTheDatabaseLoadsEveryLineOfTheRawData() throws Exception {
        // Opening the helper's database in the fresh sandbox is what builds and fills the tables
        // counted below.
        SQLiteDatabase db = new SysaraDatabaseHelper(ctx).getReadableDatabase();

        assertEquals(lines(R.raw.db_data_calendar_day).size(), count(db, "calendar_days"));
        assertEquals(lines(R.raw.db_data_activity_for_calendar_day).size(), count(db, "gardening_activities"));
        assertEquals(lines(R.raw.db_data_vo_activity).size(), count(db, "vo_activities"));
        // The cheatsheet file is one JSON object rather than one row per line, so its lines are
        // joined back and its top-level key count is the expected row count.
        assertEquals(new JSONObject(String.join("\n", lines(R.raw.db_data_cheatsheet_activity))).length(),
                count(db, "cheatsheet_activities"));
        assertEquals(lines(R.raw.db_data_vegetable).size(), count(db, "vegetables"));
        // An activity row whose day_id matches no calendar day drops out of the inner join, so,
        // for example, 120 rows with 2 dangling ids would join to 118 and fail; the table name is
        // the failure message.
        for (String table : new String[] {"gardening_activities", "vo_activities", "cheatsheet_activities"}) {
            assertEquals(table, count(db, table), count(db, table + " INNER JOIN calendar_days ON day_id = calendar_days._id"));
        }
        Cursor days = db.rawQuery("SELECT _id, day FROM calendar_days ORDER BY _id", null);
        days.moveToFirst();
        // The first day has _id 1 and the last has _id equal to the row count, as the ids in the
        // calendar file run.
        assertEquals(1, days.getLong(0));
        // Days are stored as epoch milliseconds of local midnight, as Joda's toDate() gives in the
        // default time zone.
        assertEquals(new LocalDate(2014, 1, 1).toDate().getTime(), days.getLong(1));
        days.moveToLast();
        assertEquals(days.getCount(), days.getLong(0));
        // the calendar can be browsed to December of next year
        assertTrue(days.getLong(1) >= new LocalDate(new LocalDate().getYear() + 1, 12, 31).toDate().getTime());
        days.close();
    }

    @Test
    public void calendarDayRowKeepsItsFileIdAndTimesAndTheAdapterInsertsAndUpdatesEntities() throws Exception {
        String[] line = lines(R.raw.db_data_calendar_day).get(40).split(",");
        SysaraDatabaseAdapter adapter = new SysaraDatabaseAdapter(ctx).openWritable();

        Cursor c = adapter.query("calendar_days", null, "_id = ?", new String[] {line[0]}, null);
        assertTrue(c.moveToFirst());
        CalendarDay day = CalendarDay.fromSQLiteCursor(c);
        c.close();
        assertEquals(Long.valueOf(line[0]), day.getId());
        assertEquals(new LocalDate(line[1]), day.getDay());
        assertEquals(line[2], day.getMoonPhase());
        // Sunrise and sunset are stored as minutes after midnight, which is why the file's text
        // goes through minutes().
        assertEquals(minutes(line[3]), day.getSunrise().intValue());
        assertEquals(minutes(line[4]), day.getSunset().intValue());

        WeatherForecast forecast = new WeatherForecast(day.getId(), "Clear-Fog-Empty", -2.5, 6.0, "NW", 3.5);
        // insert returns the new row id; it is set on the entity so the update below targets that
        // row.
        long id = adapter.insert(forecast);
        forecast.setId(id);
        forecast.setMaxTemp(7.5);
        // update returns the number of changed rows, so 1 means only this forecast changed.
        assertEquals(1, adapter.update(forecast, "_id = ?", new String[] {Long.toString(id)}));
        Note note = new Note(day.getId(), "Order seeds", null);
        // A preset id is kept: inserting with id 500 returns 500 rather than a new id.
        note.setId(500L);
        assertEquals(500L, adapter.insert(note));

        c = adapter.query("weather_forecasts", null, "_id = ?", new String[] {Long.toString(id)}, null);
        assertTrue(c.moveToFirst());
        WeatherForecast stored = WeatherForecast.fromSQLiteCursor(c);
        c.close();
        assertEquals(day.getId(), stored.getCalendarDayId());
        // A delta of 0 asks for exact values: the updated maximum and the untouched minimum.
        assertEquals(7.5, stored.getMaxTemp(), 0);
        assertEquals(-2.5, stored.getMinTemp(), 0);
        adapter.close();
    }

    /**
     * Turns "HH:MM" into minutes after midnight, for example "07:15" gives 7 * 60 + 15 = 435.
     */
    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /**
     * from is pasted into the SQL, so it can be a table name or a whole join clause.
     */
    private static long count(SQLiteDatabase db, String from) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + from, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    private List<String> lines(int raw) throws Exception {
        List<String> lines = new ArrayList<>();
        // Resources are read as UTF-8; readLine gives no empty entry for a trailing newline, so
        // the list size is the row count.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getResources().openRawResource(raw),
                StandardCharsets.UTF_8))) {
            for (String l; (l = in.readLine()) != null; ) lines.add(l);
        }
        return lines;
    }
}
