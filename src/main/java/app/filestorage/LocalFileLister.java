/*
 * Builds FileItem lists for a file browser. When the path is the app's local-file root, it lists
 * that directory's download records from FileStorageHelper.listExistingFiles, marked with the
 * YZJ_OWN open mode. For any other directory it reads the real children, keeps directories and
 * non-empty files, optionally drops hidden entries, and reports each added item to the listener.
 * isRootPath is the shared test for that root; FileCacheCleaner also uses it to skip the root
 * during pruning.
 */
package app.filestorage;

import android.text.TextUtils;

import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.bean.FileItem;
import com.galvonex.filemanager.bean.FileItemResult;
import com.galvonex.utils.BasePathProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import base.CollectionUtils;
import core.FilePathUtils;
import filelist.FileItemListener;
import log.Logger;

public class LocalFileLister {
    /**
     * Each record becomes a non-directory item whose path is the local directory plus its display
     * name and whose modified time is the download time; a null or empty list adds nothing.
     */
    private static void appendAsFileItems(List<YzjStorageData> list,List<FileItem> files) {
        if (!CollectionUtils.isEmpty(list)) {
            String rootPath = BasePathProvider.getLocalFileDir();
            for (YzjStorageData data:
                 list) {
                FileItem mFile = new FileItem();
                mFile.setOpenMode(OpenMode.YZJ_OWN.getValue());
                mFile.setFileSize(data.fileSize);
                String name = data.displayName;
                mFile.setFilePath(rootPath + name);
                mFile.setModifiedTime(data.downloadTime);
                mFile.setDirectory(false);
                mFile.setSourceName(data.sourceName);
                mFile.setFileName(name);
                mFile.setFileType(FilePathUtils.getFileType(name));
                mFile.setChildCount(0);
                files.add(mFile);
            }
        }
    }



    /**
     * Counts only non-hidden children; a plain file or an unreadable directory counts 0.
     */
    private static int countVisibleChildren(File file){
        int visibleCount = 0;
        if (file.isDirectory()) {
            File[] curFiles = file.listFiles();
            if (curFiles != null && curFiles.length > 0) {
                for (File child : curFiles) {
                    if (!child.isHidden()) {
                        visibleCount++;
                    }
                }
            }
        }
        return visibleCount;
    }


    public static ArrayList<FileItem> listFiles(String path,
                                                boolean showHidden, FileItemListener listener, boolean ignoreEmptyFile) {
        File f = new File(path);
        String commonPath = BasePathProvider.getLocalFileDir();
        ArrayList<FileItem> fileList = new ArrayList<>();
        try {
            if (f.exists() && f.isDirectory()) {
                // At the root, items come from the record store rather than the disk, and the
                // listener is not called for them.
                if (isRootPath(f,commonPath)) {
                    List<YzjStorageData> list = FileStorageHelper.listExistingFiles();
                    appendAsFileItems(list, fileList);
                    return fileList;
                }
                // 文件夹类型
                for (File curFile:
                     f.listFiles()
                     ) {
                    // 文件size>0 || 文件夹
                    if (curFile.isDirectory() || (curFile.length() > 0L)
                    ) {
                        // With ignoreEmptyFile set, a child that is itself the local-file root is
                        // left out. Zero-length files are always dropped by the size test above,
                        // whatever the flag.
                        boolean isRoot = isRootPath(curFile, commonPath);
                        if (ignoreEmptyFile && isRoot) {
                            continue;
                        }
                        FileItem mFileItem = toFileItem(curFile);
                        // showHidden includes hidden entries as well.
                        if (showHidden) {
                            fileList.add(mFileItem);
                            // The listener must be non-null once any item qualifies; otherwise the
                            // exception is caught below and the items collected so far are
                            // returned.
                            listener.onItemAdded(mFileItem);
                        } else if (!curFile.isHidden()) {
                            fileList.add(mFileItem);
                            listener.onItemAdded(mFileItem);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any exception, including a NullPointerException when listFiles returns null for an
            // unreadable directory, is only logged, and the partial list is returned.
            Logger.error(e.getMessage());
        }

        return fileList;
    }

    /**
     * 判断 file 是否是 localPath{@link BasePathProvider#getLocalFileDir()}根目录
     */
    static boolean isRootPath(File file, String local) {
        // Returns false for a null or missing file or an empty local path.
        if (!(file == null
                || !file.exists()
                || TextUtils.isEmpty(local))) {
            String curPath = file.getAbsolutePath();
            // A trailing separator is added so that "/x/local" matches "/x/local/"; the comparison
            // is exact, so local must be absolute and end with the separator.
            if (!curPath.endsWith(File.separator)) {
                curPath += File.separator;
            }
            return TextUtils.equals(curPath,local);
        }
        return false;
    }

    private static FileItem toFileItem(File file) {
        FileItem fileItem = new FileItem();
        long fileSize = 0L;
        // Directories are given size 0. Every entry gets a child count, which is always 0 for
        // files.
        boolean isDirectory = file.isDirectory();
        if(!isDirectory){
            fileSize = file.length();
        }
        fileItem.setOpenMode(OpenMode.LOCAL.getValue());
        fileItem.setFileSize(fileSize);
        fileItem.setFilePath(file.getPath());
        fileItem.setModifiedTime(file.lastModified());
        fileItem.setDirectory(isDirectory);
        String fileName = file.getName();
        fileItem.setFileName(fileName);
        fileItem.setFileType(FilePathUtils.getFileType(fileName));
        fileItem.setChildCount(countVisibleChildren(file));
        return fileItem;
    }

    public static boolean isItemAvailable(FileItemResult fileItem){

        // Null-safe: a missing result or a missing item counts as unavailable.
        return fileItem!=null&&fileItem.getItem()!=null&&fileItem.getItem().isAvailable();
    }

}
