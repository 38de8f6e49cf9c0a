package nl.ixmeno.inceptionmms.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.R;

public abstract class FileUtils {

    private static final String TAG = "FileUtils";

    /*
     * @return the file type as a MIME string
     */
    public static String getMimeType(String url) {
        // Returns null when there is no extension or the extension is not known to MimeTypeMap.
        // Uppercase extensions are lowercased first.
        Uri uri = Uri.fromFile(new File(url));
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase().replace(".", ""));
    }
    
    /**
     * Opens a file with its associated program
     * @param ctx
     * @param filepath
     * @return always false
     */
    public static boolean openFile(Context ctx, String filepath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filepath);
        String mimetype = getMimeType(filepath);
        intent.setDataAndType(Uri.fromFile(file), mimetype);
        // Throws ActivityNotFoundException when no installed app handles the type.
        ctx.startActivity(intent);
        return false;
    }
    
    /**
     * Gets the bitmap object in android from a file
     * @param filename
     * @return
     * @throws FileNotFoundException
     */
    public static Bitmap getBitmapFromFile(String filename) throws FileNotFoundException {
        BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(filename));
        // Returns null when the file cannot be decoded as an image.
        Bitmap bitmap = BitmapFactory.decodeStream(buffer);
        try {
            buffer.close();
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    /**
     * Creates the directory if it does not yet exist
     * @param dir
     * @return
     */
    public static boolean mkdir(String dir) {
        File f = new File(dir);
        // Returns true without checking that an existing path is a directory.
        if (!f.exists()) {
            return f.mkdirs();
        }
        return true;
    }

    /**
     * A method to get a document icon resource id by the filename
     * @param fileName
     * @return
     */
    public static int getDocumentIcon(String fileName) {
        if (fileName == null) {
            return R.drawable.generic;
        }
        // get the extension from the filename, returns a known icon or default icon
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            return R.drawable.word;
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            return R.drawable.excel;
        } else if (fileName.endsWith(".pdf")) {
            return R.drawable.pdf;
        }
        return R.drawable.generic;
    }

    /**
     * Constructs the folder and complete file path for a document, returns null on folder failure
     * @param documentId
     * @param fileName
     * @param downloadPath
     * @return
     */
    public static String getDocumentDownloadFilePath(long documentId, String fileName, String downloadPath) {
        if (FileUtils.mkdir(downloadPath)) {
            // "doc" is appended directly, so downloadPath must end with a separator. For example
            // "/data/files/" and id 42 give "/data/files/doc42".
            String docFolder = downloadPath + "doc" + documentId;
            if (FileUtils.mkdir(docFolder)) {
                String filePath = docFolder + "/"+fileName;
                // Rejects file names such as "../x" that would resolve outside the document
                // folder, and returns null for them.
                if (isWithinFolder(docFolder, filePath)) {
                    return filePath;
                }
            }
        }
        return null;
    }

    /**
     * Gets the temporary images path for a document and make sure it is there
     * @param documentId
     * @param downloadPath
     * @return
     */
    public static String getTemporaryImagesPath(long documentId, String downloadPath) {
        if (FileUtils.mkdir(downloadPath)) {
            // The separator is added here, so a trailing slash in downloadPath yields a double
            // slash, which File treats as one.
            String docRootFolder = downloadPath + "/doc" + documentId;
            if (FileUtils.mkdir(docRootFolder)) {
                String htmlImagesPath = docRootFolder + "/htmlimages";
                if (FileUtils.mkdir(htmlImagesPath)) {
                    return htmlImagesPath;
                }
            }
        }
        return null;
    }

    /**
     * Gets the path to the logoimage and makes sure it is there
     * @param downloadPath
     * @return
     */
    public static String getLogoImagePath(String downloadPath) {
        if (FileUtils.mkdir(downloadPath)) {
            String logoImagePath = downloadPath + "/logoimage";
            if (FileUtils.mkdir(logoImagePath)) {
                return logoImagePath;
            }
        }
        return null;
    }

    /**
     * Download the file from fileUrl to absoluteSavePath.
     *
     * @param fileUrl the remote url
     * @param absoluteSavePath the absoluteSavePath  to store the file
     * @return if the download succeeded and at least one byte was written
     */
    public static boolean downloadFromUrl(URL fileUrl, String absoluteSavePath) {
        if (absoluteSavePath == null || fileUrl == null) {
            return false;
        }
        BufferedOutputStream output = null;
        BufferedInputStream input = null;
        File file = new File(absoluteSavePath);
        try {
            // An existing file is overwritten from the start because FileOutputStream truncates
            // it.
            if (!file.exists() && !file.createNewFile()) {
                return false;
            }
            output = new BufferedOutputStream(new FileOutputStream(file));
            // get small input stream from web
            HttpURLConnection ucon = (HttpURLConnection)fileUrl.openConnection();
            input = new BufferedInputStream(ucon.getInputStream());
            // write the downloaded data to the local file with small buffer
            int numRead;
            // Data is copied in 2048-byte chunks.
            int bufsize = 2048;
            int downloaded = 0;
            byte[] buffer = new byte[bufsize];
            while ((numRead = input.read(buffer)) != -1) {
                downloaded += numRead;
                output.write(buffer, 0, numRead);
            }
            output.flush();
            // An empty response counts as a failure even when the HTTP request itself succeeded.
            if (downloaded != 0) {
                return true;
            } else {
                file.delete();
                return false;
            }
        } catch (IOException ex1) {
            // A failed connect, read or write ends here and returns false. The partly written file
            // is removed.
            Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex1);
            file.delete();
        } finally {
            // close the output
            try {
                // Both streams are closed in separate try blocks, so a failure closing one still
                // closes the other.
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
            }
            // close the input
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
            }
        }
        return false;
    }

    /**
     * Quick filename extracting method from a URL, returns null for a null url.
     * @param url
     * @return
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        int pos;
        // Backslashes are normalised, so both path styles work. "a\\b/c.pdf" gives "c.pdf", a
        // string without slashes is returned whole, and a trailing slash gives "".
        url = url.replace('\\', '/');
        pos = url.lastIndexOf("/");
        if (pos == -1) {
            pos = 0;
        } else {
            pos += 1;
        }
        url = url.substring(pos, url.length());
        return url;
    }

    /**
     * Quick calculator for the possible icon unpack path
     * @param downloadPath
     * @param iconName
     * @return
     */
    public static String getIconUnpackedPath(String downloadPath, String iconName) {
        if (FileUtils.mkdir(downloadPath)) {
            String iconUnpackFolder = downloadPath + "/"+iconName;
            // Rejects icon names that would escape downloadPath before any folder is created.
            if (isWithinFolder(downloadPath, iconUnpackFolder) && FileUtils.mkdir(iconUnpackFolder)) {
                return iconUnpackFolder;
            }
        }
        return null;
    }

    /**
     * Deletes a document folder from the data path
     * @param folder
     */
    public static void deleteDocumentFolder(String folder) {
        File toDelete = new File(folder);
        // A missing folder is silently ignored.
        if (toDelete.exists()) {
            // pass the path as a single argument so spaces in it are not split
            String[] delete = {"rm", "-r", folder};
            Runtime runtime = Runtime.getRuntime();
            try {
                // The process is waited for, then destroyed so that its pipes are closed.
                Process process = runtime.exec(delete);
                process.waitFor();
                process.destroy();
            } catch (IOException ex) {
                Log.w(TAG, "Could not delete document folder, runtime IO exception.");
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Quick generator for the generic download path and makes sure it exists
     * @param applicationDataPath
     * @param fileName
     * @return
     */
    public static String getGenericDownloadPath(String applicationDataPath, String fileName) {
        if (FileUtils.mkdir(applicationDataPath)) {
            // "temp" is appended directly, so applicationDataPath must end with a separator.
            String downloadFolder = applicationDataPath + "temp";
            if (FileUtils.mkdir(downloadFolder)) {
                String filePath = downloadFolder+"/"+fileName;
                if (isWithinFolder(downloadFolder, filePath)) {
                    return filePath;
                }
            }
        }
        return null;
    }

    /**
     * Checks that a path resolves to the given folder or a location below it
     */
    private static boolean isWithinFolder(String folder, String path) {
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison.
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops "/a/doc1" from matching a sibling such as "/a/doc10".
            // A resolution failure is treated as outside the folder.
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }
}
