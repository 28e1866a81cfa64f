/*
 * Static helpers for local file work: creating folders and empty files, copying, renaming and
 * deleting files, reading and writing text, building shareable URIs and creating a folder over
 * FTP. Rename and delete also act on a companion thumbnail whose name is the main file name
 * preceded by the R.string.Thumbnail_Prefix resource, and the thumbnail is handled before the main
 * file. WriteFile and readFileContent both use windows-1252, so text written by one reads back
 * with the other. Most methods catch I/O errors, print the stack trace and return a default value
 * instead of throwing.
 */
package fr.ralrevex.android.fwk.utilitaires;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.utilitaires.ftp.FTPConnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

@SuppressWarnings("unused")
public class FileUtils {

    /**
     * Creates only the last directory of pPath with File.mkdir and deletes nothing; it returns
     * false when the folder already exists or its parent is missing, e.g. "/a/b/c" fails if "/a/b"
     * does not exist.
     */
    public static boolean createNewFolderForceDeleteIfExist(String pPath) {
        return new File(pPath).mkdir();
    }

    /**
     * Permet de copier un fichier source dans un fichier destination
     * @param pSrc fichier à copier
     * @param pDst fichier copié
     * @return résultat du traitement
     */
    public static boolean copyFile(File pSrc, File pDst) {
        // Stays false unless every byte was copied and both streams closed; any IOException is
        // logged and leaves it false.
        boolean result = false;
        try {
            // createNewFile does nothing if pDst exists; the FileOutputStream below then truncates
            // it, so existing content is replaced, not appended to.
            pDst.createNewFile();
            InputStream lIn = new FileInputStream(pSrc);
            OutputStream lOut = new FileOutputStream(pDst);

            byte[] buf = new byte[1024];
            int len;
            // read returns the count actually filled, so only len bytes are written: a 2500-byte
            // file goes out as 1024, 1024 and 452.
            while((len = lIn.read(buf)) != -1){
                lOut.write(buf, 0, len);
            }
            lIn.close();
            lOut.close();
            result = true;
        } catch (IOException e) { Utils.printStackTrace(e);}

        return result;
    }

    /**
     * Permet de changer le nom d'un fichier sur le sdcard
     * @param pPath répertoire contenant le fichier
     * @param pOldFileName ancien nom de fichier
     * @param pNewFileName nouveau nom de fichier
     */
    public static void renameFileInSdCard(Context pContext, String pPath, String pOldFileName, String pNewFileName) {
        File lFrom = new File(pPath, pOldFileName);
        File lTo = new File(pPath, pNewFileName);

        if (lFrom.exists()) {

            String lPrefix = pContext.getResources().getString(R.string.Thumbnail_Prefix);
            // Gestion de la thumbnail
            String lThumbFileName = lPrefix + pOldFileName;
            // The thumbnail path is built by appending the prefixed name straight to pPath, so
            // pPath must end with a separator for the thumbnail to be found; its target is built
            // with File(parent, child).
            File lThumbFileToRename = new File(pPath + lThumbFileName) ;
            if (lThumbFileToRename.exists() && lThumbFileToRename.isFile()) {
                File lTumbTo = new File(pPath, lPrefix + pNewFileName);
                lThumbFileToRename.renameTo(lTumbTo);
            }

            // The thumbnail is renamed first, and the main file is renamed even when no thumbnail
            // exists.
            lFrom.renameTo(lTo);
        } else {
            Utils.Logi("renameFileInSdCard", "File does not exist");
        }
    }

    /**
     * Permet de supprimer un fichier sur le sdcard
     * @param pPath répertoire contenant le fichier
     * @param pFileName nom du fichier à supprimer
     */
    public static void deleteFileFromSdCard(Context pContext, String pPath, String pFileName) {
        // A null or empty path returns at once, without touching the disk.
        if (pPath == null || pPath.length() <= 0)
            return;
        try {
            File lDirectory = new File(pPath);
            if (lDirectory.isDirectory()) {
                // pPath + pFileName is plain concatenation, so pPath needs a trailing separator:
                // "/sdcard/photos/" with "a.jpg" gives "/sdcard/photos/a.jpg".
                File lFileToDelete = new File(pPath + pFileName);

                // Directories are left alone; only a regular file and its prefixed thumbnail in
                // the same folder are removed.
                if ((lFileToDelete.exists()) && (lFileToDelete.isFile())) {
                    // Suppression de la thumbnail si existe
                    String lThumbFileName = pContext.getString(R.string.Thumbnail_Prefix) + pFileName;
                    File lThumbFileToDelete = new File(pPath + lThumbFileName) ;
                    if (lThumbFileToDelete.exists() && lThumbFileToDelete.isFile()) {
                        lThumbFileToDelete.delete();
                    }

                    // Suppression du fichier
                    lFileToDelete.delete();
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Permet de supprimer un fichier sur le sdcard
     * @param pCompletePath chemin complet du fichier à supprimer
     */
    public static void deleteFileFromSdCard(Context pContext, String pCompletePath) {
        if (pCompletePath == null || pCompletePath.length() <= 0)
            return;
        try {
            File lFileToDelete = new File(pCompletePath);
            if ((lFileToDelete.isFile()) && (lFileToDelete.exists())) {
                // Suppression de la thumbnail si existe
                String lThumbFileName = pContext.getString(R.string.Thumbnail_Prefix) + lFileToDelete.getName();
                // The thumbnail is looked up in the parent folder of the full path, so no trailing
                // separator is needed: "/sdcard/photos/a.jpg" looks for the prefix followed by
                // "a.jpg" under "/sdcard/photos".
                File lThumbFileToDelete = new File(lFileToDelete.getParent() + "/" + lThumbFileName) ;
                if (lThumbFileToDelete.exists() && lThumbFileToDelete.isFile()) {
                    lThumbFileToDelete.delete();
                }
                // Suppression du fichier

                lFileToDelete.delete();
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Permet de récuperer le nom du fichier sans extension
     * @param pCompleteFilePath chemin complet du fichier
     * @return nom du fichier sans extension
     */
    public static String getFileNameWithoutExtension(String pCompleteFilePath){
        // Returns "" when the path is null or empty, when it is not an existing regular file, or
        // when the name has no dot or only a leading one.
        String lFileNameWithoutExtension = "";
        if (null != pCompleteFilePath && !pCompleteFilePath.equals("")){
            File lFile = new File(pCompleteFilePath);
            if (lFile.isFile()) {
                String lFileName = lFile.getName();
                int lIndex = lFileName.lastIndexOf(".");
                // lIndex > 0 treats a leading dot as part of the name: "photo.tar.gz" gives
                // "photo.tar", ".nomedia" gives "".
                if (lIndex > 0) {
                    lFileNameWithoutExtension = lFileName.substring(0, lIndex);
                }
            }
        }
        return lFileNameWithoutExtension;
    }

    /**
     * Permet de récuperer l'extension du fichier
     * @param pCompleteFilePath chemin complet du fichier
     * @return extension du fichier
     */
    public static String getFileExtension(String pCompleteFilePath){
        // Same checks as getFileNameWithoutExtension; the result keeps the dot and only the last
        // suffix.
        String lExtension = "";
        if (null != pCompleteFilePath && !pCompleteFilePath.equals("")){
            File lFile = new File(pCompleteFilePath);
            if (lFile.isFile()) {
                String lFileName = lFile.getName();
                int lIndex = lFileName.lastIndexOf(".");
                if (lIndex > 0) {
                    // "photo.tar.gz" gives ".gz"; a name without a dot, or with only a leading
                    // dot, returns "".
                    lExtension = lFileName.substring(lIndex);
                }
            }
        }
        return lExtension;
    }

    /**
     * Creates the folder chain if needed, then creates or empties the named file and returns it;
     * an I/O error is logged and the File is still returned, possibly not existing on disk.
     */
    public static File createLocalFile(String pPath, String pFileName){
        File makeFile = new File(pPath);
        if (!makeFile.exists())
            makeFile.mkdirs();
        File file = new File (pPath, pFileName);
        try {
            // Opening a FileWriter with append false creates the file or truncates it to zero
            // bytes, and closing it at once leaves it empty.
            new FileWriter(file, false).close();
        } catch (IOException e) {
            Utils.printStackTrace(e);
        }
        return file;
    }


    public static Uri getUri(Context ctx, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            fileUri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName(), file);
        }
        else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * Same as the two-argument version but from one path; the path needs a parent component, since
     * getParentFile returns null for a bare name like "a.txt".
     */
    public static File createLocalFile(String pFullPath){
        File makeFile = new File(pFullPath);
        if (!makeFile.getParentFile().exists())
            makeFile.getParentFile().mkdirs();

        try {
            new FileWriter(new File(pFullPath), false).close();
        } catch (IOException e) {
            Utils.printStackTrace(e);
        }
        return makeFile;
    }

    /**
     * Empties a folder recursively: each subfolder is emptied first, then its deletion is
     * attempted, while the top folder itself stays. pFileDirectory must be a directory, since
     * listFiles returns null for a plain file.
     */
    public static void deleteDirectoryFiles(File pFileDirectory){
        if (pFileDirectory.exists()) {
            for (File file : pFileDirectory.listFiles()){
                if (file.isDirectory()){
                    deleteDirectoryFiles(file);
                }
                // Entries whose name contains "_localuse_" are kept, and a subfolder still holding
                // such an entry is not removed either, because File.delete fails on a non-empty
                // directory.
                if (!file.getName().contains("_localuse_")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Asks the FTP connection to create the folder; any failure is rethrown as a plain Exception
     * whose message is the localized text formatted with pFtpPath, then " : " and the original
     * message.
     */
    public static void checkExistanceFolder(Context pContext, FTPConnect pFTPConnect, String pFtpPath) throws Exception{
        try {
            pFTPConnect.ftpCreateFolder(pFtpPath);
        } catch (Exception e) {
            throw new Exception(String.format(pContext.getString(R.string.msg_ErrorFTPCreateExportFolder), pFtpPath) + " : " + Utils.getExceptionMessage(e));
        }
    }

    /**
     * Copies a raw resource into the app cache directory under pFileName in 2 KB blocks, replacing
     * a file of that name; an IOException is logged and the possibly partial file is still
     * returned.
     */
    public static File createFileFromResource(Context pContext, int pResId, String pFileName) {
        File lFile = new File(pContext.getCacheDir(), pFileName);

        InputStream lInputStream = pContext.getResources().openRawResource(pResId);
        FileOutputStream lOutputStream = null;
        try {
            lOutputStream = new FileOutputStream(lFile);
            byte[] data = new byte[2048];
            int lLen;
            while ((lLen = lInputStream.read(data)) != -1) {
                lOutputStream.write(data, 0, lLen);
            }
            lInputStream.close();
            lOutputStream.close();
        } catch (IOException pE) {
            Utils.printStackTrace(pE);
        }
        return lFile;
    }

    public static boolean doesFileExist(String pFilePath) {
        File lFile = new File(pFilePath);
        return lFile.exists();
    }

    /**
     * Replaces the whole content of pPath/pFileName with ptxt; characters with no windows-1252
     * form are written as the charset's replacement byte. Errors are printed, not rethrown.
     */
    public static void WriteFile(String pPath, String pFileName, String ptxt) {
        String fullPath = pPath + "/" + pFileName;
        File myFile = new File(pPath, pFileName);

        try {
            myFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(myFile);
            // Encoded as windows-1252, the charset readFileContent decodes.
            fos.write(ptxt.getBytes(Charset.forName("windows-1252")));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readFileContent(String pPath, String pFileName){
        String lFilePath = pPath + "/" + pFileName;
        File lFile = new File(lFilePath);

        StringBuilder lContent=new StringBuilder();

        try {
            FileInputStream lFileInputStream = new FileInputStream(lFile);
            Charset lCharset = Charset.forName("windows-1252");

            InputStreamReader streamReader = new InputStreamReader(lFileInputStream, lCharset);
            BufferedReader buffer = new BufferedReader(streamReader);
            String line;
            // readLine strips line terminators and the loop appends no separator, so "a\r\nb"
            // reads back as "ab"; a missing or unreadable file gives "" or the text read so far.
            while ((line = buffer.readLine()) != null) {
                lContent.append(line);
            }
            buffer.close();
        } catch (FileNotFoundException e) {
            Utils.printStackTrace(e);
        } catch (IOException e) {
            Utils.printStackTrace(e);
        } return lContent.toString();
    }
}
