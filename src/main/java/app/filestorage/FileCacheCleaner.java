/*
 * Measures and clears the app's cache locations. getCacheTargets builds a fresh map from each
 * cache path to a 1/0 flag. cacheSize adds up the sizes of the paths that exist. clearCaches
 * deletes each target and stops at the first failure; only when all succeed does it prune files
 * older than 90 days under the cache root. That pruning walks subdirectories but never enters the
 * local-file root that LocalFileLister.isRootPath recognises. clearAdvancedCache passes the work
 * to an invoker from the "FileStorage" service.
 */
package app.filestorage;

import androidx.annotation.NonNull;

import com.galvonex.android.service.IFileStorageService;
import com.galvonex.filemanager.api.core.AdvancedInvoker;
import com.galvonex.utils.BasePathProvider;
import com.galvonex.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import services.ServiceLocator;
import core.AppContext;
import core.FilePathUtils;

public class FileCacheCleaner {
    /**
     * 计算指定路径目录占用存储大小
     */
    static double cacheSize() {
        // The map is rebuilt on every call, so it reflects the current path providers; a path
        // returned by two providers appears once as a key and is counted once.
        List<String> targets = new ArrayList<>(getCacheTargets().keySet());
        double size = 0L;
        for (String dir :
                targets) {
            // Missing paths are skipped so that getFileSize is only asked about paths that exist.
            if (new File(dir).exists()) {
                size += FilePathUtils.getFileSize(dir);
            }
        }
        return size;
    }

    public static boolean clearCaches() {
        boolean result = true;
        // HashMap iteration order is unspecified, so after an early failure the set of targets
        // already cleared is not predictable.
        Set<Map.Entry<String, Integer>> target = getCacheTargets().entrySet();
        boolean deleteDir;
        for (Map.Entry<String, Integer> entry : target) {
            File cacheDir = new File(entry.getKey());
            if (!cacheDir.exists()) {
                continue;
            }
            // A target that is a plain file is deleted outright, and its flag is not consulted.
            if (cacheDir.isFile()) {
                result = cacheDir.delete();
                if (!result) {
                    return false;
                }
            } else if (cacheDir.isDirectory()) {
                // The map's integer flag becomes the boolean for FilePathUtils.delete: 1 gives
                // true and every other value gives false.
                deleteDir = entry.getValue() == 1;
                result = FilePathUtils.delete(cacheDir, deleteDir);
                if (!result) {
                    return false;
                }
            }
        }
        // Pruning is reached only when no target failed, because every failure returns before this
        // line.
        deleteExpiredFiles();

        // Holds the outcome of the last deletion attempted, or stays true when none of the targets
        // existed.
        return result;
    }

    private static void deleteExpiredFiles() {
        String cacheRootDir = BasePathProvider.getCacheRootDir();
        String localFileRootPath = BasePathProvider.getLocalFileDir();
        File cacheRoot = new File(cacheRootDir);
        long current = System.currentTimeMillis();
        // listFiles returns null when the root is not a readable directory; both null and empty
        // end the pass at once.
        File[] files = cacheRoot.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File curFile : files
        ) {
            if (curFile.isFile()) {
                long lastModified = curFile.lastModified();
                // lastModified returns 0 when the time is unknown, and such files are always kept.
                if (lastModified > 0L) {
                    long diff = current - lastModified;
                    // 90 days is 7,776,000,000 ms, so a file modified 91 days before the current
                    // time is deleted. The result of delete is ignored, so files that cannot be
                    // removed are passed over silently.
                    if (diff > TimeUnit.DAYS.toMillis(90)) {
                        curFile.delete();
                    }
                }
            } else if (curFile.isDirectory()) {
                // LocalFiles
                if (!LocalFileLister.isRootPath(curFile, localFileRootPath)) {
                    // The local-file root is skipped as a whole, so downloaded files under it are
                    // never aged out.
                    deleteExpiredRecursive(curFile, current, localFileRootPath);
                }
            }
        }
    }

    /**
     * Applies the same 90-day rule one level deeper and checks excludePath again at every level.
     * Only files are removed; emptied directories stay. The current time is passed down, so every
     * file in one pass is compared against the same instant.
     */
    private static void deleteExpiredRecursive(File dir, long current, String excludePath) {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File curFile : files
        ) {
            if (curFile.isFile()) {
                long lastModified = curFile.lastModified();
                if (lastModified > 0L) {
                    long diff = current - lastModified;
                    if (diff > TimeUnit.DAYS.toMillis(90)) {
                        curFile.delete();
                    }
                }
            } else if (curFile.isDirectory()) {
                if (!LocalFileLister.isRootPath(curFile, excludePath)) {
                    deleteExpiredRecursive(curFile, current, excludePath);
                }
            }
        }
    }

    @NonNull
    private static Map<String, Integer> getCacheTargets() {
        // Keys are absolute cache paths and values are the delete flag described below; entries
        // with 0 are the ones passed false.
        Map<String, Integer> targetDir = new HashMap<>();
        // value: flag passed to the directory delete (1 = true, 0 = false)

        // root
        targetDir.put(BasePathProvider.getBackupCacheDir(),1);
        targetDir.put(BasePathProvider.getOtherDocDir(),1);
        targetDir.put(BasePathProvider.getPictureCacheDir(),1);
        targetDir.put(BasePathProvider.getChatAttachmentDir(),1);
        targetDir.put(BasePathProvider.getAudioCacheDir(),1);
        targetDir.put(BasePathProvider.getFileCacheDir(),1);
        targetDir.put(BasePathProvider.getScreenshotCacheDir(),1);
        targetDir.put(BasePathProvider.getOnlineEditDir(),0);
        targetDir.put(BasePathProvider.getVideoCacheDir(),0);
        targetDir.put(BasePathProvider.getVoiceChatCacheDir(),0);
        targetDir.put(BasePathProvider.getAppCacheDir(),1);

        // app
        String fileRoot = AppContext.getContext().getCacheDir() + "/";
        targetDir.put(fileRoot + "WebView", 0);
        targetDir.put(fileRoot + "org.chromium.android_webview", 0);
        targetDir.put(StoragePaths.getImageCacheDir(), 0);
        targetDir.put(StoragePaths.getHybridAppDir(), 0);

        return targetDir;
    }

    /**
     * Does nothing when the "FileStorage" service is not registered or when it returns no invoker.
     */
    public static void clearAdvancedCache() {
        IFileStorageService service = (IFileStorageService) ServiceLocator.getInstance()
                .getService("FileStorage");
        if (service != null) {
            AdvancedInvoker invoker = (AdvancedInvoker) service.getAdvancedBusinessInvoker();
            if (null != invoker) {
                invoker.invoke();
            }
        }
    }


}
