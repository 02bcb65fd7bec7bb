package com.melvenix.android.dao;

import android.net.Uri;

import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.galvonex.checkin.data.database.DASignConfigOfflineItem;
import com.galvonex.checkin.data.database.DASignItem;
import com.galvonex.checkin.data.database.DASignOfflineItem;
import com.galvonex.checkin.data.database.DASignPointItem;
import com.galvonex.filestore.database.FileDownloadStoreItem;

public class XTMelvenixProvider extends XTBaseProvider {
    /**
     * Match codes returned by uriMatcher.match and switched on in both methods below. Each must
     * differ from every other code registered through addUri here.
     */
    private static final int IM_MESSAGE = 13;
    private static final int IM_MSG_CACHE = 14;
    private static final int IM_PARTICIPANT = 15;
    private static final int IM_PUBLIC_GROUP = 17;
    private static final int TODO_NOTICE = 18;
    private static final int TODO_NOTICE_NEW = 21;
    private static final int TODO_NOTICE_TAG = 20;
    private static final int HYBRID_STORAGE = 25;
    private static final int CHECKIN_CONFIG = 22;
    private static final int CHECKIN_SIGN = 23;
    private static final int CHECKIN_SIGN_OFFLINE = 24;
    private static final int CHECKIN_POINT = 26;
    private static final int FILE_STORAGE_DOWNLOAD = 27;

    /**
     * Public URIs for callers. The path after the authority is the same string passed to addUri
     * below; for example, xt_message resolves to code 13.
     */
    public static final Uri messageUri = Uri.parse("content://com.yto.yzj.xt/xt_message");
    public static final Uri msgCacheUri = Uri.parse("content://com.yto.yzj.xt/xt_msg_cache");
    public static final Uri participantUri = Uri.parse("content://com.yto.yzj.xt/xt_participant");
    public static final Uri publicGroupUri = Uri.parse("content://com.yto.yzj.xt/xt_public_group");
    public static final Uri tagUri = Uri.parse("content://com.yto.yzj.xt/xt_tag");
    public static final Uri todoNoticeTagUri = Uri.parse("content://com.yto.yzj.xt/xt_todo_notice_tag");
    public static final Uri todoNoticeNewUri = Uri.parse("content://com.yto.yzj.xt/xt_todo_notice_new");
    public static final Uri hybridStorageUri = Uri.parse("content://com.yto.yzj.xt/HybridStorage");
    public static final Uri checkinConfigUri = Uri.parse("content://com.yto.yzj.xt/xt_checkin_config");
    public static final Uri checkinSignUri = Uri.parse("content://com.yto.yzj.xt/xt_checkin_sign");
    public static final Uri checkinPointUri = Uri.parse("content://com.yto.yzj.xt/xt_checkin_point");
    public static final Uri checkinSignOfflineUri = Uri.parse("content://com.yto.yzj.xt/xt_checkin_sign_offline");

    public static final Uri fileStorageDownloadUri = Uri.parse("content://com.yto.yzj.xt/xt_file_storage_download");

    static {
        // Registering here makes every path known before the first getStoreName or getType call
        // can match against it.
        addUri("xt_message", IM_MESSAGE);
        addUri("xt_msg_cache", IM_MSG_CACHE);
        addUri("xt_participant", IM_PARTICIPANT);
        addUri("xt_public_group", IM_PUBLIC_GROUP);
        addUri("xt_todo_notice", TODO_NOTICE);
        addUri("xt_todo_notice_new", TODO_NOTICE_NEW);
        addUri("xt_todo_notice_tag", TODO_NOTICE_TAG);
        addUri("HybridStorage", HYBRID_STORAGE);
        addUri("xt_checkin_config", CHECKIN_CONFIG);
        addUri("xt_checkin_sign", CHECKIN_SIGN);
        addUri("xt_checkin_sign_offline", CHECKIN_SIGN_OFFLINE);
        addUri("xt_checkin_point", CHECKIN_POINT);
        addUri("xt_file_storage_download", FILE_STORAGE_DOWNLOAD);
    }

    @Override
    protected String getStoreName(Uri uri) {
        String storeName;
        switch (uriMatcher.match(uri)) {
            case IM_MESSAGE:
                storeName = GroupCacheItem.DUMY.getStoreName();
                break;

            case IM_MSG_CACHE:
                storeName = MsgCacheItem.DUMY.getStoreName();
                break;

            case IM_PARTICIPANT:
                storeName = ParticipantCacheItem.DUMY.getStoreName();
                break;

            case IM_PUBLIC_GROUP:
                storeName = PublicGroupCacheItem.DUMY.getStoreName();
                break;
            case CHECKIN_CONFIG:
                storeName = DASignConfigOfflineItem.DUMY.getStoreName();
                break;
            case CHECKIN_SIGN:
                storeName = DASignItem.DUMY.getStoreName();
                break;
            case CHECKIN_SIGN_OFFLINE:
                storeName = DASignOfflineItem.DUMY.getStoreName();
                break;
            case CHECKIN_POINT:
                storeName = DASignPointItem.DUMY.getStoreName();
                break;
            case HYBRID_STORAGE:
                storeName = "HybridStorage";
                break;
            case FILE_STORAGE_DOWNLOAD:
                storeName = FileDownloadStoreItem.DUMY.getStoreName();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return storeName;
    }

    /**
     * Every type returned starts with vnd.android.cursor.dir, so each URI is described as a set of
     * rows, not one row. A URI that matches no registered code throws instead of returning null.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case IM_MESSAGE:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_message";

            case IM_MSG_CACHE:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_msg_cache";

            case IM_PARTICIPANT:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_participant";

            case IM_PUBLIC_GROUP:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_public_group";

            case TODO_NOTICE_TAG:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_todo_notice_tag";

            case TODO_NOTICE:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_todo_notice";

            case TODO_NOTICE_NEW:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_todo_notice_new";
            case CHECKIN_CONFIG:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_config";
            case CHECKIN_SIGN:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_sign";
            case CHECKIN_SIGN_OFFLINE:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_sign_offline";
            case HYBRID_STORAGE:
                return "vnd.android.cursor.dir/vnd.melvenix.HybridStorage";
            case CHECKIN_POINT:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_checkin_point";
            case FILE_STORAGE_DOWNLOAD:
                return "vnd.android.cursor.dir/vnd.melvenix.xt_file_storage_download";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

}
