/*
 * Tests the Table and Database layer on three tables. Notes has an integer key, Versions a
 * two-column key and Keyless an empty one. Tables are fetched from DatabaseManager by database
 * class and table class, and Record changes are written when the table's save runs.
 */
package com.yz.tv.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The table layer on tables of its own, with the keys that the store's tables don't use. */
@RunWith(RobolectricTestRunner.class)
public class TableTest {

    /**
     * Has no members; the class itself is the key that getDatabaseClass returns and that table()
     * passes to DatabaseManager.
     */
    public static class TestDatabase extends Database {
    }

    /** A single key that the table fills in. */
    public static class Notes extends Table {
        @Override
        protected String getPrimaryKey() {
            return "id";
        }

        @Override
        protected void defineColumns(ArrayList<Column> columns) {
            columns.add(new Column("id", ColumnType.COL_INT));
            columns.add(new Column("text", ColumnType.COL_TEXT));
        }

        @Override
        public String getTableName() {
            return "Notes";
        }

        @Override
        protected Class<? extends Database> getDatabaseClass() {
            return TestDatabase.class;
        }
    }

    /** A key of two columns; "name" is a part of the first one's name. */
    public static class Versions extends Notes {
        /**
         * Extends Notes only to inherit getDatabaseClass; the key, columns and table name are all
         * replaced.
         */
        @Override
        protected String getPrimaryKey() {
            return "packagename,version";
        }

        @Override
        protected void defineColumns(ArrayList<Column> columns) {
            columns.add(new Column("packagename", ColumnType.COL_TEXT));
            columns.add(new Column("version", ColumnType.COL_TEXT));
            columns.add(new Column("name", ColumnType.COL_TEXT));
        }

        @Override
        public String getTableName() {
            return "Versions";
        }
    }

    /**
     * Keeps Notes' columns and database but has an empty key, which the second test expects
     * getTable to refuse.
     */
    public static class Keyless extends Notes {
        @Override
        protected String getPrimaryKey() {
            return "";
        }

        @Override
        public String getTableName() {
            return "Keyless";
        }
    }

    /**
     * The first test calls this twice for Notes and works with the two results separately.
     */
    private static Table table(Class<? extends Table> type) {
        return DatabaseManager.getInstance().getTable(TestDatabase.class, type);
    }

    @Test
    public void aNewRecordGetsTheNextKeyAndEachChangeIsWrittenOnce() {
        Table notes = table(Notes.class);
        // The first note is inserted with its text, then marked for delete and saved, so Notes is
        // empty before the second note.
        Record note = notes.newRecord();
        notes.addRecord(note);
        note.setValue("text", "first");
        notes.save();
        note.markDelete();
        notes.save();

        Table other = table(Notes.class);
        Record next = other.newRecord();
        other.addRecord(next);
        next.setValue("text", "second");
        other.save();
        // The id was never set; the table fills it in, and with the first note deleted the second
        // note gets 1.
        assertEquals("1", String.valueOf(next.getValue("id")));
        notes.save(); // the delete is done and does not run again
        other.query("select * from Notes");
        // Only the second note is left; a delete or insert that ran again would change this count.
        assertEquals(1, other.getRecordCount());
    }

    @Test
    public void aCompositeKeyTableWorksAndATableWithoutAKeyIsRefused() {
        Table versions = table(Versions.class);
        Record row = versions.newRecord();
        versions.addRecord(row);
        row.setValue("packagename", "com.a");
        row.setValue("version", "1");
        row.setValue("name", "A");
        versions.save();

        versions.query("select * from Versions");
        // The row read back is marked for insert again with a new name. The save must still leave
        // the first row reading B, so the existing key pair does not block the write.
        row = versions.getRecords().get(0);
        row.markInsert();
        row.setValue("name", "B");
        versions.save();
        versions.query("select * from Versions");
        assertEquals("B", versions.getRecords().get(0).getValue("name"));

        // getTable gives null for a table whose key is empty.
        assertNull(table(Keyless.class));
    }
}
