/*
 * Keeps the ParticipantCacheItem table, which links a groupId to its personId rows.
 * bulkUpdateGroups replaces each group's participant rows on a database the caller supplies, all
 * in one transaction. Two static helpers delete chosen members of a group and look up the groups
 * that contain given people. Both drop null ids with nonNullIds and build an IN clause with
 * makePlaceholders, so ids are bound as arguments and never concatenated into the SQL.
 * getContentUri picks between two providers' participant URIs using a per-instance flag set
 * through setUseMelvenixUri.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.data.database.TableSchemaBuilder;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.utils.StringUtils;

import hb.ListUtils;
import nb.DatabaseSource;
import wq.Logger;

import java.util.ArrayList;
import java.util.List;

public class XTParticipantDataHelper extends AbstractDataHelper<PersonDetail> {
    private boolean useMelvenixUri = false;

    public static final class ParticipantColumns implements BaseColumns {
        /**
         * The table name here is the same literal that the delete, insert and raw SQL below use
         * directly.
         */
        public static final TableSchema table = new TableSchemaBuilder("ParticipantCacheItem").addColumn("groupId", Column.DataType.TEXT).addColumn("personId", Column.DataType.TEXT);

    }

    public XTParticipantDataHelper(Context context) {
        super(context);
    }

    @Override
    public PersonDetail query(String weiboId) {
        return null;
    }

    @Override
    public void bulkInsert(List<PersonDetail> list) {

    }

    @Override
    public int delelteItem(PersonDetail model) {
        return 0;
    }

    @Override
    public int deleteMore(int limit) {
        return 0;
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int update(PersonDetail model) {
        return 0;
    }

    /**
     * The flag chooses which provider's participant URI this helper reports. It defaults to the
     * XTMelvenixProvider one.
     */
    @Override
    protected Uri getContentUri() {
        return useMelvenixUri ? MelvenixProvider.participantUri : XTMelvenixProvider.participantUri;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    public void setUseMelvenixUri(boolean use) {
        useMelvenixUri = use;
    }

    /**
     * For each group: a null participant list deletes the group's rows and inserts nothing; an
     * empty list leaves its rows untouched; any other list deletes the old rows, then inserts one
     * row per id. For example, a group g1 with ["p1","p2"] ends with exactly the rows (g1,p1) and
     * (g1,p2).
     */
    public void bulkUpdateGroups(SQLiteDatabase db, List<Group> groups) {
        Logger.d("edmund", "XTParticipantDH, ->bulkUpdate");
        try {
            db.beginTransaction();
            try {
                for (final Group g : groups) {
                    if (g.paticipantIds != null && g.paticipantIds.size() == 0) {
                        continue;
                    }
                    db.delete("ParticipantCacheItem", "groupId=?", new String[]{g.groupId});
                    if (g.paticipantIds != null) {
                        for (String pId : g.paticipantIds) {
                            ContentValues _cv = new ContentValues();
                            _cv.put("groupId", g.groupId);
                            _cv.put("personId", pId);
                            // Rows whose groupId is empty but whose personId is not are logged and
                            // skipped. A row where both are empty is still inserted.
                            if(StringUtils.isEmpty(g.groupId)
                                    && !StringUtils.isEmpty(pId)){
                                Logger.w("ParticipantCacheItem", "Helper外部组参与人不插入内部人员");
                                continue;
                            }
                            db.insert("ParticipantCacheItem", null, _cv);
                        }
                    }
                }
                // All groups commit together. Any exception is caught below and only logged, so
                // the whole batch rolls back and the caller gets no error.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("yzj-im","XTParticipantDataHelper bulkUpdate, db exception");
        }
        Logger.d("edmund", "XTParticipantDH, <-bulkUpdate");
    }

    /**
     * Returns without touching the database when the list is null or empty, when it joins to an
     * empty string, or when every id is null. Example: ids ["a", null, "b"] with groupId "g" gives
     * the selection " personId in (?,?)" and args ["g","a","b"].
     */
    public static void deleteParticipants(List<String> delMemIds, String groupId) {
        if (delMemIds == null || delMemIds.isEmpty()) {
            return;
        }
        String joinedStr = ListUtils.join(delMemIds);
        if (TextUtils.isEmpty(joinedStr)) {
            return;
        }
        List<String> ids = nonNullIds(delMemIds);
        if (ids.isEmpty()) {
            return;
        }
        String selection = " personId in (" + makePlaceholders(ids.size()) + ")";
        String[] args = new String[ids.size() + 1];
        // The groupId goes first because "groupId=?" precedes the IN placeholders in the WHERE
        // clause.
        args[0] = groupId;
        for (int i = 0; i < ids.size(); i++) {
            args[i + 1] = ids.get(i);
        }
        DatabaseHelper.getDatabase(groupId, true).delete("ParticipantCacheItem", "groupId=? and " + selection, args);
    }

    /**
     * Keeps the input order and drops only null entries; empty strings are kept.
     */
    private static List<String> nonNullIds(List<String> ids) {
        List<String> result = new ArrayList<String>();
        for (String id : ids) {
            if (id != null) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Builds comma-separated placeholders: 3 gives "?,?,?", and 0 gives an empty string.
     */
    private static String makePlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Returns null, not an empty list, for null, empty or all-null input and when no row matches.
     * Otherwise it returns each distinct non-null groupId of a participant row whose personId is
     * in the list.
     */
    public static List<String> queryGroupIdsByPersonIds(List<String> personIds) {
        if (personIds == null || personIds.isEmpty()) {
            return null;
        }
        String joinedStr = ListUtils.join(personIds);
        if (TextUtils.isEmpty(joinedStr)) {
            return null;
        }
        List<String> ids = nonNullIds(personIds);
        if (ids.isEmpty()) {
            return null;
        }
        // The GROUP BY is appended to the WHERE text after the placeholders, so the bound
        // arguments are only the person ids, and each groupId comes back once.
        String selection = " personId in (" + makePlaceholders(ids.size()) + ")"
                + " group by groupId";
        Logger.v("XTParticipantDataHelper", "queryGroupIdByPersonIds->" +
                " SELECT groupId"
                + " FROM ParticipantCacheItem"
                + " WHERE " + selection);
        Cursor cursor = DatabaseSource.getDatabase().rawQuery(
                "SELECT groupId"
                        + " FROM ParticipantCacheItem"
                        + " WHERE " + selection
                , ids.toArray(new String[0]));
        List<String> nGroupIds = null;
        if (cursor != null && cursor.moveToFirst()) {
            nGroupIds = new ArrayList<String>();
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0) != null)
                    nGroupIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return nGroupIds;
    }
}
