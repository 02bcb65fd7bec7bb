package qj;

import org.apache.commons.io.FilenameUtils;

public class FilePathUtils {

    /**
     * The extension after the last dot of the file name, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        return FilenameUtils.getExtension(path);
    }
}
