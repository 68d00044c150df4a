/*
 * Drives DBManager's open-or-upgrade path on Robolectric's file system. SetDBPreferences stores a
 * target version and GetDBPreferences loads it. InitCreateDataBase then runs the create script and
 * any update scripts up to that version. Each test reads the result back through the static
 * sqlHelper.
 */
package com.daldevia.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 25: the local database is made from the asset scripts that DBConfig names. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		// Closing the shared static helper and resetting DBConfig.NewVersion stops the next test
		// from reusing this test's handle or its version target.
		DBManager.CloseDataBase();
		DBConfig.NewVersion = 1;
	}

	private int storedVersion() {
		// Only the first row of DBVersion is read.
		Cursor cursor = DBManager.sqlHelper.rawQuery("SELECT Version FROM DBVersion", null);
		cursor.moveToFirst();
		int version = cursor.getInt(0);
		cursor.close();
		return version;
	}

	@Test
	public void createsTheDatabaseFromTheCreateScript() {
		DBManager.GetDBPreferences(context);
		DBManager.InitCreateDataBase(context);
		assertEquals(1, storedVersion());
	}

	@Test
	public void aNewerStoredVersionRunsTheUpdateScript() {
		DBManager.GetDBPreferences(context);
		DBManager.InitCreateDataBase(context);
		DBManager.CloseDataBase();

		// The stored target is raised only after a first open at version 1 has been closed, so
		// this open takes the upgrade path instead of a first creation.
		DBManager.SetDBPreferences(context, 2);
		DBManager.GetDBPreferences(context);
		DBManager.InitCreateDataBase(context);
		assertEquals(2, storedVersion());
	}

	@Test
	public void aFirstRunAtALaterVersionRunsTheCreateScriptAndThenTheUpdate() {
		DBManager.SetDBPreferences(context, 2);
		DBManager.GetDBPreferences(context);
		DBManager.InitCreateDataBase(context);
		assertEquals(2, storedVersion());
	}

	@Test
	public void aMissingUpdateScriptKeepsTheOldVersionSoALaterOpenMakesTheDatabase() {
		// The open at version 3 must not move the stored version. The open at 2 that follows must
		// still reach 2, both in SQLite's own version and in the DBVersion row.
		DBManager.SetDBPreferences(context, 3); // there is no DBUpdate3
		DBManager.GetDBPreferences(context);
		DBManager.InitCreateDataBase(context);

		DBManager.SetDBPreferences(context, 2);
		DBManager.GetDBPreferences(context);
		DBManager.InitCreateDataBase(context);
		assertEquals(2, DBManager.sqlHelper.getReadableDatabase().getVersion());
		assertEquals(2, storedVersion());
	}
}
