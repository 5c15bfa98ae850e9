/*
 * Tests the static SQLite helper that the game calls: open, raw SQL, existence checks and
 * single-value reads on table2001, and the flush that reads the stored value after a close. The
 * helper keeps its database in a static field, so each test closes it afterwards.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyJniDatabaseHelperTest {

	private static final String GUID = "OMDAOC0H-979E-4M49-C2F6-NB9EFUB67E13";

	@After
	public void close() {
		// Without this, an open database would carry over into the next test, because statics
		// outlive one test.
		MyJniDatabaseHelper.dbcolse();
	}

	private static void createTable() {
		MyJniDatabaseHelper.DbOpen();
		MyJniDatabaseHelper.AndroidExecSQL("create table table2001(guid text, md5 text)");
	}

	/** The game writes a row, finds it and reads it back, across a close and reopen. */
	@Test
	public void gameStoresAndReadsRows() {
		assertEquals(0, MyJniDatabaseHelper.DbOpen());
		createTable();
		MyJniDatabaseHelper.AndroidExecSQL("insert into table2001 values('" + GUID + "','c0ffee')");
		// The lowercased GUID still matches the stored one, so the check ignores case.
		assertEquals(1, MyJniDatabaseHelper.CheckTableIsExist("table2001", "guid", GUID.toLowerCase()));
		assertEquals("c0ffee", MyJniDatabaseHelper.GetDataFromSqliteBase("table2001", "md5", "guid", GUID));
		MyJniDatabaseHelper.dbcolse();
		assertNull(MyJniDatabaseHelper.sqlitedb);
		// The flush works with the database closed, returns the stored md5 and leaves the database
		// closed again.
		assertEquals("c0ffee", MyJniDatabaseHelper.FlushSqliteDataToClass_2_0_0_version());
		assertNull("flush closes again", MyJniDatabaseHelper.sqlitedb);
	}

	@Test
	public void checkTableMatchesNullAsAnyNonEmptyValueAndFailsSoftly() {
		createTable();
		// The value NULL counts any row whose column is non-empty, such as guid x below.
		assertEquals(0, MyJniDatabaseHelper.CheckTableIsExist("table2001", "guid", "NULL"));
		MyJniDatabaseHelper.AndroidExecSQL("insert into table2001 values('x','')");
		assertEquals(1, MyJniDatabaseHelper.CheckTableIsExist("table2001", "guid", "NULL"));
		assertEquals(0, MyJniDatabaseHelper.CheckTableIsExist("table2001", "guid", "y"));
		// Failures are soft: a missing table gives 0 from the check, and null or invalid SQL gives
		// -1.
		assertEquals(0, MyJniDatabaseHelper.CheckTableIsExist("missing", "guid", "x"));
		assertEquals(-1, MyJniDatabaseHelper.AndroidExecSQL(null));
		assertEquals(-1, MyJniDatabaseHelper.AndroidExecSQL("not sql"));
	}

	@Test
	public void readsGiveNullForNoMatchOrEmptyValueAndFlushGivesEmptyWithoutTheRow() {
		createTable();
		// A flush without the row gives the empty string, while an empty stored md5 gives null
		// below.
		assertEquals("", MyJniDatabaseHelper.FlushSqliteDataToClass_2_0_0_version());
		createTable();
		MyJniDatabaseHelper.AndroidExecSQL("insert into table2001 values('" + GUID + "','')");
		assertNull(MyJniDatabaseHelper.GetDataFromSqliteBase("table2001", "md5", "guid", "other"));
		assertNull(MyJniDatabaseHelper.GetDataFromSqliteBase("missing", "md5", "guid", GUID));
		assertNull(MyJniDatabaseHelper.FlushSqliteDataToClass_2_0_0_version());
	}
}
