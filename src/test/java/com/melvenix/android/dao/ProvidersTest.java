/*
 * Tests the providers' answers through the application's ContentResolver on the participant and
 * person tables, which @Before empties. The tests cover insert with observer notification, and a
 * bulk insert that counts every row but skips a conflicting one. They also cover a bulk insert
 * that fails as a whole, update and delete by selection, the MIME type per URI, and refusal of
 * URIs no provider matches.
 */
package com.melvenix.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.wcdb.SQLException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two providers as the manifest declares them, reached through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri participants = XTMelvenixProvider.participantUri;

    @Before
    public void emptyTables() {
        // The app database outlives each test, as it outlives a run of the app.
        resolver.delete(participants, null, null);
        resolver.delete(YZJkdweiboProvider.personUri, null, null);
    }

    /**
     * Builds a participant row with a fixed _id, so tests can make ids collide on purpose.
     */
    private static ContentValues participant(long id, String groupId, String personId) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("groupId", groupId);
        v.put("personId", personId);
        return v;
    }

    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void insertedRowIsQueriedAndObserversHearOfIt() {
        ContentValues person = new ContentValues();
        person.put("_id", 7);
        assertInsertedAndQueried(YZJkdweiboProvider.personUri, person, "_id");
        assertInsertedAndQueried(participants, participant(7, "g1", "p1"), "personId");
    }

    private void assertInsertedAndQueried(Uri uri, ContentValues v, String column) {
        boolean[] changed = {false};
        // With a null Handler, onChange is called directly instead of being posted, so changed is
        // set by the time insert returns.
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // insert must return the table URI with the new row id 7 appended.
        assertEquals(ContentUris.withAppendedId(uri, 7), resolver.insert(uri, v));
        assertTrue(changed[0]);
        try (Cursor c = resolver.query(uri, null, "_id=?", new String[]{"7"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(v.getAsString(column), c.getString(c.getColumnIndexOrThrow(column)));
        }
    }

    @Test
    public void bulkInsertCountsEveryRowAndSkipsAConflictingOne() {
        // Three rows go in, but the third reuses _id 1. The count still says 3, yet only the two
        // g1 rows exist and no g2 row, so the conflicting row is skipped without undoing the
        // others.
        assertEquals(3, resolver.bulkInsert(participants, new ContentValues[]{
                participant(1, "g1", "p1"), participant(2, "g1", "p2"), participant(1, "g2", "p3")}));
        assertEquals(2, count(participants, "groupId=?", "g1"));
        assertEquals(0, count(participants, "groupId=?", "g2"));
    }

    @Test
    public void failedBulkInsertKeepsNoRowAndRaisesSQLException() {
        ContentValues bad = participant(2, "g1", "p2");
        // The unknown column makes the second row fail, and the first row, already inserted, is
        // rolled back, so the table stays empty.
        bad.put("noSuchColumn", 1);
        assertThrows(SQLException.class, () -> resolver.bulkInsert(participants,
                new ContentValues[]{participant(1, "g1", "p1"), bad}));
        assertEquals(0, count(participants, null));
    }

    @Test
    public void updateAndDeleteTouchOnlyTheSelectedRows() {
        resolver.bulkInsert(participants, new ContentValues[]{
                participant(1, "g1", "p1"), participant(2, "g1", "p2"), participant(3, "g2", "p3")});
        ContentValues v = new ContentValues();
        v.put("personId", "p9");
        // Only the single g2 row is updated and the two g1 rows are deleted, leaving one row: the
        // updated one.
        assertEquals(1, resolver.update(participants, v, "groupId=?", new String[]{"g2"}));
        assertEquals(2, resolver.delete(participants, "groupId=?", new String[]{"g1"}));
        assertEquals(1, count(participants, "personId=?", "p9"));
        assertEquals(1, count(participants, null));
    }

    @Test
    public void eachProviderNamesTheTypeOfItsOwnUris() {
        // Code 17 is the secret persons of one authority and the public groups of the other.
        assertEquals("vnd.android.cursor.dir/vnd.melvenix.xt_secret_person",
                resolver.getType(YZJkdweiboProvider.secretPersonUri));
        assertEquals("vnd.android.cursor.dir/vnd.melvenix.xt_public_group",
                resolver.getType(XTMelvenixProvider.publicGroupUri));
    }

    @Test
    public void unknownUriIsRefused() {
        // Neither URI is matched by any provider, so both insert and query throw
        // IllegalArgumentException.
        Uri otherAuthority = Uri.parse("content://com.yto.yzj.yzj.db/xt_participant");
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(otherAuthority, participant(1, "g", "p")));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.parse("content://com.yto.yzj.xt/xt_person"), null, null, null, null));
    }

    @Test
    public void failedInsertRaisesSQLException() {
        // Unlike bulkInsert, a single insert that reuses _id 1 throws SQLException and leaves no
        // g2 row.
        resolver.insert(participants, participant(1, "g1", "p1"));
        assertThrows(SQLException.class, () -> resolver.insert(participants, participant(1, "g2", "p2")));
        assertEquals(0, count(participants, "groupId=?", "g2"));
    }
}
