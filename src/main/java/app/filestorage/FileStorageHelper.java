/*
 * Connects file downloads to a per-user store of download records obtained from the "FileStorage"
 * service. Each record (YzjStorageData) links a file key to a display name under
 * BasePathProvider's local file directory. The helpers derive a local file name, optionally
 * prefixed "N_yzj_", then the final path and the ".tmp" path from it. They also check whether a
 * file already has a local copy and choose the next free prefix index among records with the same
 * source. Every store access goes through getStorageService and quietly does nothing, or returns
 * null or false, when no store is available. A download is written to getTempPath, and
 * renameDownloaded then moves it to getLocalPath.
 */
package app.filestorage;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.android.service.IFileStorageService;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.utils.BasePathProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.CollectionUtils;
import storage.LocalStorageSource;
import config.AppConfig;
import log.Logger;
import services.ServiceLocator;

public class FileStorageHelper {


    private static final String TAG = "b";

    /**
     * 查询 storageSource 相同的已存记录，下载文件用
     */
    public static int nextAvailableIndex(String storageSource) {
        // An empty or null source always yields index 0, without querying the store.
        if (TextUtils.isEmpty(storageSource))
            return 0;
        // queryRecords returns null when there is no store, and isEmpty treats that like an empty
        // list.
        List<YzjStorageData> list = queryRecords(storageSource);
        if (!CollectionUtils.isEmpty(list)) {
            List<Integer> indices = new ArrayList<>();
            for (YzjStorageData data : list) {
                // A display name such as "2_yzj_a.pdf" yields 2; a name without a numeric first
                // segment yields 0.
                indices.add(parseIndex(data.displayName));
            }
            // Returns the lowest unused index, for example [0, 1, 3] gives 2 and [0, 0] gives 1.
            return firstMissingIndex(indices);
        }
        return 0;
    }

    /**
     * 判断文件是否有本地缓存
     */
    public static boolean hasLocalCopy(KdFileInfo f) {
        LocalStorageSource data = getStorageService();
        boolean found = false;
        if (data != null) {
            String fileKey = f.getDownloadFileNameCompat();
            // Ordinary files are matched by a source built from the whole file info. Third-party
            // previews try the file-id source first and fall back to the download-URL source only
            // when the first check fails.
            if (!f.isThirdDemonPreview()) {
                found = data.contains(fileKey, YzjStorageData.generateCommFileSource(f));
            } else {
                if (!TextUtils.isEmpty(f.getFileId())) {
                    found = data.contains(fileKey, YzjStorageData.generateFileIdSource(f.getFileId()));
                }
                if (!found && !TextUtils.isEmpty(f.getNoFileIdDownloadUrl())) {
                    found = data.contains(fileKey, YzjStorageData.generateThirdNoFileIdSource(f.getNoFileIdDownloadUrl()));
                }
            }
        }
        return found;
    }

    /**
     * clear all storage records
     */
    public static void clearDownloadRecords() {
        LocalStorageSource data = getStorageService();
        if (data != null) {
            data.clear();
        }
    }

    private static void removeRecord(String storageKey) {
        LocalStorageSource data = getStorageService();
        if (data != null) {
            data.remove(storageKey);
        }
    }

    /**
     * clear one record
     *
     * @param path File/uri
     */
    public static void removeByDisplayName(String path) {
        // stripPrefix returns null unless the path starts with the local file directory, so paths
        // outside it are ignored.
        String filename = stripPrefix(path);
        if (TextUtils.isEmpty(filename))
            return;
        // The name left after the prefix is used as the lookup key, but removal below uses the
        // record's own fileKey.
        YzjStorageData data = findRecord(filename);
        if (data == null) {
            return;
        }
        if (TextUtils.isEmpty(data.fileKey)) {
            return;
        }
        removeRecord(data.fileKey);
    }

    /**
     * 获取文件存储名称
     */
    public static String getLocalFileName(KdFileInfo mDownloadTarget) {
        if (mDownloadTarget == null) {
            return null;
        }
        String filename = mDownloadTarget.getDownloadFileNameCompat();
        // A positive repeat value bypasses the store entirely: repeat 3 and name "a.pdf" give
        // "3_yzj_a.pdf".
        if (mDownloadTarget.getFileNameRepeatValue() > 0) {
            return mDownloadTarget.getFileNameRepeatValue() + "_yzj_" + filename;
        }
        // Without a store, or with no matching record, it is the plain file name.
        String name = null;
        LocalStorageSource data = getStorageService();
        if (data != null) {
            // The store may hold a different saved name for the same file; the file-id source is
            // tried before the URL source.
            if (!TextUtils.isEmpty(mDownloadTarget.getFileId())) {
                name = data.getFileName(filename, YzjStorageData.generateFileIdSource(mDownloadTarget.getFileId()));
            }
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(mDownloadTarget.getNoFileIdDownloadUrl())) {
                name = data.getFileName(filename, YzjStorageData.generateThirdNoFileIdSource(mDownloadTarget.getNoFileIdDownloadUrl()));
            }
        }
        // Without a store or a matching record the name falls back to the plain download name, so
        // the result is null only for a null target.
        if (TextUtils.isEmpty(name)) {
            name = filename;
        }
        return name;
    }

    private static String stripPrefix(String path) {
        String localPathPrefix = BasePathProvider.getLocalFileDir();
        if ((!TextUtils.isEmpty(path)
                && !TextUtils.isEmpty(localPathPrefix))
                && (path.startsWith(localPathPrefix))) {
            // Returns the path with the local directory prefix removed, leaving the name relative
            // to that directory.
            return path.replaceAll(localPathPrefix, "");
        }
        return null;
    }

    /**
     * 获取文件存储路径
     */
    public static String getLocalPath(KdFileInfo downloadTarget) {
        // A target without a download name gives no path.
        if (downloadTarget == null || TextUtils.isEmpty(downloadTarget.getDownloadFileNameCompat())) {
            return null;
        }
        String path = getLocalFileName(downloadTarget);
        String fileExt = downloadTarget.getFileExt();
        if (!TextUtils.isEmpty(fileExt)
                && !TextUtils.isEmpty(path)) {
            // Adds the extension only when it is missing, so "report" with ext "pdf" becomes
            // "report.pdf" and "report.pdf" stays unchanged.
            if (!path.endsWith("." + fileExt)) {
                path = path + "." + fileExt;
            }
        }
        // The directory and name are joined with no separator added, so the local file directory
        // must already end with one (isRootPath compares against that same form).
        return BasePathProvider.getLocalFileDir() + path;
    }

    /**
     * 获取文件临时存储路径
     */
    public static String getTempPath(KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return null;
        }
        String fileName = getLocalFileName(fileInfo);
        // The temp path never gets the extension added, so with ext "pdf" and name "report" the
        // temp file is "report.tmp" and the final file is "report.pdf".
        return BasePathProvider.getLocalFileDir() + fileName + ".tmp";
    }

    /**
     * 获取文件下载存储服务
     *
     * @return LocalStorageSource
     */
    public static LocalStorageSource getStorageService() {
        LocalStorageSource result = null;
        IFileStorageService service = (IFileStorageService) ServiceLocator
                .getInstance().getService("FileStorage");
        if (service != null) {
            // The result is null when the service is missing or returns no store; every caller
            // checks for that.
            result = (LocalStorageSource) service.getUserTeamAssociatedDownloadLocalSource();
        }
        return result;
    }

    /**
     * Only the part before the first "_" is parsed; a non-numeric part throws, and the catch keeps
     * the index at 0.
     */
    private static int parseIndex(String displayName) {
        int index = 0;
        if (!TextUtils.isEmpty(displayName)) {
            String[] split = displayName.split("_");
            try {
                if (split.length > 0) {
                    index = Integer.parseInt(split[0]);
                }
            } catch (Exception e) {
            }
        }
        return index;
    }

    /**
     * Collections.max throws on an empty list, so callers pass only non-empty lists. When 0..max
     * are all present the result is max + 1. When every index is negative the loop never runs and
     * Math.max yields 0, for example [-5] gives 0.
     */
    private static int firstMissingIndex(List<Integer> nums) {
        int max = Collections.max(nums);
        for (int i = 0; i <= max; ++i) {
            if (!nums.contains(i)) {
                return i;
            }
        }
        return Math.max(max + 1, 0);
    }

    /**
     * A null or empty map gives 0.
     */
    public static long totalSize(HashMap<String, YzjStorageData> recordInfo) {
        long result = 0L;
        List<YzjStorageData> infoList = sortedValues(recordInfo);
        if (!CollectionUtils.isEmpty(infoList)) {
            for (YzjStorageData storage:
                    infoList) {
                result += storage.fileSize;
            }
        }
        return result;
    }

    /**
     * 查找已下载文件
     */
    public static List<YzjStorageData> listExistingFiles() {
        // Listing also prunes the store: a record whose file no longer exists under the local
        // directory is removed, so calling this changes stored data.
        LocalStorageSource data = getStorageService();
        if (data != null) {
            List<YzjStorageData> records = data.getAll();
            ArrayList<YzjStorageData> existing = new ArrayList<>();
            if (!CollectionUtils.isEmpty(records)) {
                for (YzjStorageData info:
                        records
                     ) {
                    Logger.e(TAG, "fetch data:" + info.toString());
                    String path = BasePathProvider.getLocalFileDir() + info.displayName;
                    if (!new File(path).exists()) {
                        removeRecord(info.fileKey);
                        continue;
                    }
                    existing.add(info);
                }
                if (!CollectionUtils.isEmpty(existing)) {
                    // Records are sorted by YzjStorageData's own ordering.
                    Collections.sort(existing);
                }
            }
            // Returns an empty list when nothing exists, and null only when there is no store.
            return existing;
        }
        return null;
    }

    public static ArrayList<YzjStorageData> sortedValues(HashMap<String, YzjStorageData> storageData) {
        ArrayList<YzjStorageData> result = null;
        // A null or empty map yields null rather than an empty list.
        if (storageData != null && storageData.size() > 0) {
            result = new ArrayList<>();
            for (Map.Entry<String, YzjStorageData> data : storageData.entrySet()) {
                result.add(data.getValue());
            }
        }

        if (!CollectionUtils.isEmpty(result)) {
            Collections.sort(result);
        }

        return result;
    }

    /**
     * 保存数据
     *
     * @param data YzjStorageData
     */
    public static void saveRecord(YzjStorageData data) {
        LocalStorageSource service = getStorageService();
        if (service != null) {
            service.save(data);
        }
    }

    /**
     * @return whether the user has logged in
     */
    public static boolean isLoggedIn() {

        // Logged-in requires the config flag plus a non-empty token and secret; any one missing
        // gives false.
        if (AppConfig.hasLoggedIn()) {
            String token = UserPrefs.getToken();
            String secret = UserPrefs.getTokenSecret();

            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
                return true;
            }

        }
        return false;
    }

    /**
     * 根据下载来源区分记录
     */
    public static List<YzjStorageData> queryRecords(String source) {
        LocalStorageSource data = getStorageService();
        if (data != null) {
            return data.queryBySource(source);
        }
        return null;
    }

    public static YzjStorageData findRecord(String key) {
        LocalStorageSource data = getStorageService();
        if (data != null) {
            return data.get(key);
        }
        return null;
    }

    /**
     * 处理下载成功后的临时文件
     */
    public static void renameDownloaded(KdFileInfo downloadTarget) {
        if (downloadTarget == null) {
            return;
        }
        // Both paths come from the same getLocalFileName result, so the temp file and the
        // destination refer to the same download.
        String tempPath = getTempPath(downloadTarget);
        String toPath = getLocalPath(downloadTarget);
        renameFile(tempPath, toPath);
    }

    private static void renameFile(String tempPath, String path) {
        if (tempPath == null || path == null) {
            return;
        }
        // The rename result is only logged, so a failed move leaves the ".tmp" file in place with
        // no error reported.
        boolean result = new File(tempPath).renameTo(new File(path));
        Logger.e(TAG, "renameDownloadedYzjFile success:" + result);
    }

}
