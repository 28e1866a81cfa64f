/*
 * Helpers that run FTP exchanges between the tablet and a server. IsConnexionInfoValid reads the
 * connection settings from the default SharedPreferences into an FtpParamConnection, which the
 * other methods take as input. Most methods that talk to the server open their own FTPConnect
 * session, rewrap each failure with a resource message, and drop the session with
 * ftpDisconnectWithoutQuitCmd when an error leaves it open. Server paths are mostly built by
 * joining the Ftp_type_send and Ftp_Rep_App resources with the tablet id. checkforBlockingTablet
 * and sendFilesThroughFTP also look for the block-tablet file; the first time it is found they
 * persist a preference flag and delete the local database.
 */
package fr.ralrevex.android.fwk.utilitaires.ftp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.singleton.ContextLGI;
import fr.ralrevex.android.fwk.utilitaires.DataBaseHelper;
import fr.ralrevex.android.fwk.utilitaires.DialogUtils;
import fr.ralrevex.android.fwk.utilitaires.FileUtils;
import fr.ralrevex.android.fwk.utilitaires.LogLGI;
import fr.ralrevex.android.fwk.utilitaires.Utils;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Every method is static, and the class holds no state of its own. Shared state lives only in
 * SharedPreferences, in Utils.my_IsNetworkError and in the ContextLGI flag-file option.
 */
public class FtpUtils
{
    /**
     * Reads the tablet id, the FTP server settings and the proxy settings, with the resource
     * defaults as fallback. If the tablet id or any of server, login, password or port is empty,
     * it throws when pThrowEception is true. Otherwise it shows a dialog and returns null. Proxy
     * values are passed through without any check.
     */
    public static FtpParamConnection IsConnexionInfoValid(Context pContext, boolean pThrowEception)
            throws Exception
    {
        SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);

        String lIdTab = lPrefs.getString(pContext.getString(R.string.pref_Tablet_Key),
                pContext.getString(R.string.pref_Tablet_DefaultValue));
        String lFTPServer = lPrefs.getString(pContext.getString(R.string.pref_FTP_Server_Key),
                pContext.getString(R.string.pref_FTP_Server_DefaultValue));
        String lFTPLogin = lPrefs.getString(pContext.getString(R.string.pref_FTP_Login_Key),
                pContext.getString(R.string.pref_FTP_Login_DefaultValue));
        String lFTPPwd = lPrefs.getString(pContext.getString(R.string.pref_FTP_Pwd_Key),
                pContext.getString(R.string.pref_FTP_Pwd_DefaultValue));
        String lFTPPort = lPrefs.getString(pContext.getString(R.string.pref_FTP_Port_Key),
                pContext.getString(R.string.pref_FTP_Port_DefaultValue));

        String lFTPServerProxy = lPrefs.getString(pContext.getString(R.string.pref_FTP_ProxyServer_Key),
                pContext.getString(R.string.pref_FTP_Proxy_Server_DefaultValue));
        String lFTPLoginProxy = lPrefs.getString(pContext.getString(R.string.pref_FTP_ProxyLogin_Key),
                pContext.getString(R.string.pref_FTP_Proxy_Login_DefaultValue));
        String lFTPPwdProxy = lPrefs.getString(pContext.getString(R.string.pref_FTP_ProxyPwd_Key),
                pContext.getString(R.string.pref_FTP_Proxy_Pwd_DefaultValue));
        String lFTPPortProxy = lPrefs.getString(pContext.getString(R.string.pref_FTP_ProxyPort_Key),
                pContext.getString(R.string.pref_FTP_Proxy_Port_DefaultValue));
        // Both proxy switches are off when never stored, and the connector type falls back to the
        // connectorHTTP_value resource.
        boolean lUseProxy = lPrefs.getBoolean(pContext.getString(R.string.pref_FTP_Proxy_Key), false);
        boolean lUseProxyAuto = lPrefs.getBoolean(pContext.getString(R.string.pref_FTP_ProxyAuto_Key), false);
        String lConnectorProxy = lPrefs.getString(pContext.getString(R.string.pref_FTP_TypeConnectorProxy_Key),
                pContext.getString(R.string.connectorHTTP_value));

        FtpParamConnection lResult = null;
        // The tablet id is tested first, so when both checks fail only its message appears.
        // Example: with id "T1" and an empty port, the second branch runs; with pThrowEception
        // false a dialog is shown and null is returned.
        if (lIdTab.equals("")) {
            if (pThrowEception)
                throw new Exception(pContext.getString(R.string.msg_error_IdTab));
            else {
                DialogUtils.showDialog(pContext, R.string.msg_error_param_title, R.string.msg_error_IdTab);
            }
        }
        else if (lFTPServer.equals("") || lFTPLogin.equals("") || lFTPPwd.equals("") || lFTPPort.equals("")) {
            if (pThrowEception) {
                throw new Exception(pContext.getString(R.string.msg_error_param_FTP));
            } else {
                DialogUtils.showDialog(pContext, R.string.msg_error_param_title, R.string.msg_error_param_FTP);
            }
        } else {
            lResult = new FtpParamConnection(lIdTab, lFTPServer, lFTPLogin, lFTPPwd, lFTPPort, lUseProxy,
                    lUseProxyAuto, lFTPServerProxy, lFTPLoginProxy, lFTPPwdProxy, lFTPPortProxy, lConnectorProxy);
        }
        return lResult;
    }

    /**
     * Returns true only when a network is up and the FTP-access preference is set; that preference
     * counts as true when never stored. Each call overwrites the shared Utils.my_IsNetworkError
     * flag, so code that reads the flag sees the result of the latest check.
     */
    public static boolean isFTPConnexionOK(Context pContext)
    {
        boolean lIsConnexionOK = false;

        if (Utils.isConnectedToNetwortk(pContext)) {
            Utils.my_IsNetworkError = false;
            SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
            lIsConnexionOK = lPrefs.getBoolean(pContext.getString(R.string.pref_NetWork_FTPAcces_Key), true);
        } else {
            Utils.my_IsNetworkError = true;
        }
        return lIsConnexionOK;
    }

    /**
     * Connects, looks for the block-tablet file in pRepFTP followed by the tablet id, and returns
     * whether it was found. Every exception is caught here and not rethrown, so a connect or
     * lookup failure yields false. No separator is added between pRepFTP and the id.
     */
    public static boolean checkforBlockingTablet(Context pContext, String pRepFTP)
    {
        boolean lIsTabletBlocked = false;
        FTPConnect lFTPConnect = new FTPConnect();
        try {
            Resources lRes = pContext.getResources();

            // Passing false means invalid settings show a dialog instead of throwing, and the null
            // result then skips the whole check.
            FtpParamConnection lFtpParamConnection = IsConnexionInfoValid(pContext, false);
            if (lFtpParamConnection != null) {
                try {
                    lFTPConnect.ftpConnect(lFtpParamConnection, pContext);
                } catch (Exception e) {
                    throw new Exception(lRes.getString(R.string.msg_ErrorFTPConnect) + " : "
                            + Utils.getExceptionMessage(e));
                }

                String lFileBlockTablet = lRes.getString(R.string.synchronize_block_tablet);
                boolean lisBlocked;
                try {
                    lisBlocked = lFTPConnect.ftpIsExistFile(lFileBlockTablet,
                            pRepFTP + lFtpParamConnection.getIdTab());
                } catch (Exception e) {
                    throw new Exception(lRes.getString(R.string.exception_synchronize_block_tablet) + " : "
                            + Utils.getExceptionMessage(e));
                }
                // lIsTabletBlocked is set before the disconnect, so if the disconnect below fails
                // the method still returns true.
                if (lisBlocked) {

                    lIsTabletBlocked = true;

                    SharedPreferences lSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);

                    boolean lIsAlreadyBlocked = lSharedPreferences.getBoolean(
                            lRes.getString(R.string.pref_Tablet_Was_Blocked), false);
                    // The stored flag makes the database deletion happen once. Later detections
                    // still report the block but do not delete again.
                    if (!lIsAlreadyBlocked) {
                        SharedPreferences.Editor lEditor = lSharedPreferences.edit();
                        lEditor.putBoolean(lRes.getString(R.string.pref_Tablet_Was_Blocked), true);
                        lEditor.apply();
                        DataBaseHelper.deleteDatabase(pContext);
                    }
                }

                try {
                    lFTPConnect.ftpDisconnect();
                } catch (Exception e) {
                    throw new Exception(lRes.getString(R.string.msg_ErrorDisconnect) + " : "
                            + Utils.getExceptionMessage(e));
                }
            }
        } catch (Exception e) {
            // A failure before or during connect leaves no session, so the socket is dropped only
            // when one is open.
            if (lFTPConnect.isConnect()) {
                try {
                    lFTPConnect.ftpDisconnectWithoutQuitCmd();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return lIsTabletBlocked;
    }


    /**
     * Same as the full overload, with no progress listener.
     */
    public static boolean sendFilesThroughFTP(Context pContext, List<String> pListOfFilePaths,
            List<String> pListOfFileNames, String pFileExportInProgress, List<String> pListOfExportFolders,
            FtpParamConnection pFtpParams) throws Exception
    {
        return sendFilesThroughFTP(pContext, pListOfFilePaths, pListOfFileNames, pFileExportInProgress,
                pListOfExportFolders, pFtpParams, null);
    }

    /**
     * Targets the default application folder taken from the Ftp_Rep_App and Ftp_type_send
     * resources.
     */
    public static boolean sendFilesThroughFTP(Context pContext, List<String> pListOfFilePaths,
            List<String> pListOfFileNames, String pFileExportInProgress, List<String> pListOfExportFolders,
            FtpParamConnection pFtpParams, FTPConnect.OnProgressChangeListener pListener) throws Exception
    {
        String lFtpRepApp = pContext.getString(R.string.Ftp_Rep_App);
        String lFtpType = pContext.getString(R.string.Ftp_type_send);
        return sendFilesThroughFTP(pContext, pListOfFilePaths, pListOfFileNames, pFileExportInProgress,
                pListOfExportFolders, pFtpParams, lFtpRepApp, lFtpType, pListener);
    }

    /**
     * Uploads each file i, read from pListOfFilePaths[i] + pListOfFileNames[i], into the tablet
     * folder plus pListOfExportFolders[i]. Each attempt runs in this order: connect, ensure the
     * folders, refuse if the block file exists, upload an in-progress marker, upload every file
     * under a temporary name and rename it, delete the marker, then disconnect. A failure drops
     * the session and the whole sequence starts again, so files already sent are uploaded again.
     */
    public static boolean sendFilesThroughFTP(Context pContext, List<String> pListOfFilePaths,
            List<String> pListOfFileNames, String pFileExportInProgress, List<String> pListOfExportFolders,
            FtpParamConnection pFtpParams, String pFtpRepApp, String pFtpType, FTPConnect.OnProgressChangeListener pListener) throws Exception
    {
        int lNbrOfFilesToSend = pListOfFilePaths.size();

        // The three lists are parallel, so mismatched sizes fail before any connection is made.
        // Example: 3 paths with 2 names.
        if ((lNbrOfFilesToSend != pListOfFileNames.size()) || (lNbrOfFilesToSend != pListOfExportFolders.size()))
            throw new Exception(pContext.getString(R.string.msg_ErrorFilesToSendLists));

        List<String> lListOfTempFileNames = new ArrayList<>();
        List<String> lListOfFTPDesFilePath = new ArrayList<>();

        for (String lFileName : pListOfFileNames) {
            lListOfTempFileNames.add(lFileName + ".temp");
        }

        String lFTPTabletDirectory;
        // Example: with an empty pFtpRepApp and id "T1", the folder is "/T1". Otherwise the three
        // strings are joined with no separator, so any slashes must come from the values
        // themselves.
        if (pFtpRepApp == null || pFtpRepApp.equals("")) {
            lFTPTabletDirectory = "/" + pFtpParams.getIdTab();
        } else {
            lFTPTabletDirectory = pFtpType + pFtpRepApp + pFtpParams.getIdTab();
        }

        // An empty export folder gives the tablet folder plus a trailing slash, so that file goes
        // straight into the tablet folder.
        for (String lExportFolder : pListOfExportFolders) {
            lListOfFTPDesFilePath.add(lFTPTabletDirectory + "/" + lExportFolder);
        }

        FTPConnect lFTPConnect = new FTPConnect();
        int lRetry = 1;
        // The handler below rethrows on the third failure, so at most three attempts run even when
        // getRetryCount is larger. Example: with a retry count of 5, attempts 1 and 2 are logged
        // and retried, and the third failure goes to the caller.
        while (lRetry <= pFtpParams.getRetryCount()) {
            Log.e("SendFilesThroughFTP", "Tentative N° " + lRetry);

            try {
                // After a failed attempt the handler has already dropped the session, so this
                // reconnects; on the first attempt it connects fresh.
                if (!lFTPConnect.isConnect()) {
                    try {
                        lFTPConnect.ftpConnect(pFtpParams, pContext);
                    } catch (Exception e) {
                        throw new Exception(pContext.getString(R.string.msg_ErrorFTPConnect) + " : "
                                + Utils.getExceptionMessage(e));
                    }
                }

                // Parent levels are checked from the top down, so each folder exists before its
                // child is checked.
                FileUtils.checkExistanceFolder(pContext, lFTPConnect, pFtpType);
                FileUtils.checkExistanceFolder(pContext, lFTPConnect, pFtpType + pFtpRepApp);
                FileUtils.checkExistanceFolder(pContext, lFTPConnect, lFTPTabletDirectory);

                try {
                    lFTPConnect.ftpChangeDirectory(lFTPTabletDirectory);
                } catch (Exception e) {
                    throw new Exception(pContext.getString(R.string.msg_ErrorFTPChangeDirectory) + " "
                            + lFTPTabletDirectory + " : " + Utils.getExceptionMessage(e));
                }

                // Export folder names are relative, so the session goes back to the tablet folder
                // after each check; the next name then resolves from the same place.
                for (String lExportFolder : pListOfExportFolders) {
                    if (!lExportFolder.equals("")) {
                        FileUtils.checkExistanceFolder(pContext, lFTPConnect, lExportFolder);

                        lFTPConnect.ftpChangeDirectory(lFTPTabletDirectory);
                    }
                }

                boolean lisBlocked;
                String lFileBlockTablet = pContext.getString(R.string.synchronize_block_tablet);
                try {
                    lisBlocked = lFTPConnect.ftpIsExistFile(lFileBlockTablet, lFTPTabletDirectory);
                } catch (Exception e) {
                    throw new Exception(pContext.getString(R.string.exception_synchronize_block_tablet) + " : "
                            + Utils.getExceptionMessage(e));
                }
                // The exception thrown here reaches the same retry handler as any other failure,
                // so the check is repeated on the next attempt. The preference flag limits the
                // database deletion to the first detection.
                if (lisBlocked) {

                    SharedPreferences lSharedPreferences = PreferenceManager
                            .getDefaultSharedPreferences(pContext);

                    boolean lIsAlreadyBlocked = lSharedPreferences.getBoolean(
                            pContext.getString(R.string.pref_Tablet_Was_Blocked), false);
                    if (!lIsAlreadyBlocked) {
                        SharedPreferences.Editor lEditor = lSharedPreferences.edit();
                        lEditor.putBoolean(pContext.getString(R.string.pref_Tablet_Was_Blocked), true);
                        lEditor.apply();
                        DataBaseHelper.deleteDatabase(pContext);
                    }
                    throw new Exception(pContext.getString(R.string.exception_synchronize_block_tablet));
                }

                // The marker is created locally in the first file's directory. With empty lists
                // the sizes still match, so the failure shows up here as an
                // IndexOutOfBoundsException that goes through the retry handler.
                String lPathFileInProgress = pListOfFilePaths.get(0);

                // Marker file signalling that an export is in progress on the server
                FileUtils.createLocalFile(lPathFileInProgress, pFileExportInProgress);
                try {
                    // The marker goes to the tablet folder, not to an export subfolder, and stays
                    // there until every file has been renamed.
                    lFTPConnect.ftpUpload(lPathFileInProgress + pFileExportInProgress, pFileExportInProgress, lFTPTabletDirectory, pListener);
                } catch (Exception e) {
                    throw new Exception(pContext.getString(R.string.msg_ErrorFTPUpload) + " : "
                            + Utils.getExceptionMessage(e));
                }

                // Each file is uploaded under a temporary name, then renamed once complete
                int i = 0;
                // Because of the upload-then-rename order, a file without the .temp suffix on the
                // server has been fully transferred. A failed rename aborts the attempt.
                while (i < lNbrOfFilesToSend) {
                    try {
                        lFTPConnect.ftpUpload(pListOfFilePaths.get(i) + pListOfFileNames.get(i), lListOfTempFileNames.get(i), lListOfFTPDesFilePath.get(i), pListener);

                    } catch (Exception e) {
                        throw new Exception(pContext.getString(R.string.msg_ErrorSendFile) + " : "
                                + Utils.getExceptionMessage(e));
                    }

                    try {
                        lFTPConnect.ftpRenameFile(lListOfTempFileNames.get(i), pListOfFileNames.get(i),
                                lListOfFTPDesFilePath.get(i));

                    } catch (Exception e) {
                        throw new Exception(pContext.getString(R.string.FTP_Error_Rename_File) + " : "
                                + Utils.getExceptionMessage(e));
                    }
                    i++;
                }

                try {
                    // The marker is removed only after every rename has succeeded, which signals
                    // that the whole batch is on the server.
                    lFTPConnect.ftpDeleteFile(pFileExportInProgress, lFTPTabletDirectory);
                } catch (Exception e) {
                    throw new Exception(pContext.getString(R.string.msg_ErrorFTPDelete) + " : "
                            + Utils.getExceptionMessage(e));
                }

                try {
                    lFTPConnect.ftpDisconnect();
                } catch (Exception e) {
                    throw new Exception(pContext.getString(R.string.msg_ErrorDisconnect) + " : "
                            + Utils.getExceptionMessage(e));
                }
                // Success leaves the retry loop.
                break;

            } catch (Exception e) {
                Utils.printStackTrace(e);
                if (lFTPConnect.isConnect()) {
                    try {
                        lFTPConnect.ftpDisconnectWithoutQuitCmd();
                    } catch (Exception e1) {
                        Utils.printStackTrace(e1);
                    }
                }

                // lRetry counts from 1, so this fires on the third failed attempt. That exception
                // goes to the caller without being written through LogLGI.
                if (lRetry >= 3) {
                    throw e;
                }
                LogLGI.InsertLog(pContext, "SendFilesThroughFTP", "ERROR",
                        Utils.getStackTrace(e), "FTP");
                lRetry++;
            }
        }
        return true;
    }

    /**
     * Ensures that the type folder, the type+application folder and the tablet folder exist on a
     * session that is already connected, using the same path rule as sendFilesThroughFTP. Errors
     * are only printed, so the caller carries on even if a folder could not be created.
     */
    public static void checkExistanceOfApplicationFtpDirectories(Context pContext, FTPConnect pFTPConnect,
            FtpParamConnection pFtpParams)
    {
        String lFtpRepApp = pContext.getString(R.string.Ftp_Rep_App);
        String lFtpType = pContext.getString(R.string.Ftp_type_send);

        String lFTPTabletDirectory;
        if (lFtpRepApp == null || lFtpRepApp.equals("")) {
            lFTPTabletDirectory = "/" + pFtpParams.getIdTab();
        } else {
            lFTPTabletDirectory = lFtpType + lFtpRepApp + pFtpParams.getIdTab();
        }

        try {
            FileUtils.checkExistanceFolder(pContext, pFTPConnect, lFtpType);
            FileUtils.checkExistanceFolder(pContext, pFTPConnect, lFtpType + lFtpRepApp);
            FileUtils.checkExistanceFolder(pContext, pFTPConnect, lFTPTabletDirectory);

        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * Does nothing unless the ContextLGI flag-file option is on. Otherwise it writes a local file
     * named after the tablet id plus the flag extension in the export directory and uploads it to
     * the type+application folder. Any failure drops the session and is rethrown.
     */
    public static void createFTPFlagFile(Context pContext, FtpParamConnection pFtpParams)
            throws Exception
    {
        boolean lTestUseFlagFTP = ContextLGI.getInstance().myManageFlagFile;
        if (lTestUseFlagFTP) {
            FTPConnect lFTPConnect = new FTPConnect();
            try {
                try {
                    lFTPConnect.ftpConnect(pFtpParams, pContext);
                } catch (Exception e) {
                    throw new Exception(pContext.getString(R.string.msg_ErrorFTPConnect) + " : "
                            + Utils.getExceptionMessage(e));
                }

                String lFtpRepApp = pContext.getString(R.string.Ftp_Rep_App);
                String lFtpType = pContext.getString(R.string.Ftp_type_send);

                String lFile = pFtpParams.getIdTab() + pContext.getString(R.string.extension_file_Flag);

                String lEportPath = pContext.getExternalFilesDir(pContext.getString(R.string.DIRECTORY_EXPORT))
                        .getAbsolutePath() + "/";

                // The file is created first, so when no interface file name is saved an empty flag
                // file is still uploaded.
                FileUtils.createLocalFile(lEportPath, lFile);

                SharedPreferences lSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
                String lDataFileNameInterfaceND2 = lSharedPreferences.getString(
                        pContext.getString(R.string.pref_Saved_DataFileNameInterfaceND2), "");
                if (!lDataFileNameInterfaceND2.equals("")) {

                    // The saved interface file name becomes the flag file's content.
                    PrintWriter out = new PrintWriter(lEportPath + lFile);
                    out.println(lDataFileNameInterfaceND2);
                    out.close();
                }

                // The application folders are ensured before the upload so the target folder
                // exists; errors from this step are swallowed.
                checkExistanceOfApplicationFtpDirectories(pContext, lFTPConnect, pFtpParams);

                try {
                    lFTPConnect.ftpUpload(lEportPath + lFile, lFile, lFtpType + lFtpRepApp);
                } catch (Exception e) {
                    throw new Exception(pContext.getString(R.string.Exception_upload_import_in_progress) + " : "
                            + Utils.getExceptionMessage(e));
                }

                lFTPConnect.ftpDisconnect();
            } catch (Exception e) {
                if (lFTPConnect.isConnect()) {
                    try {
                        lFTPConnect.ftpDisconnectWithoutQuitCmd();
                    } catch (Exception e1) {
                        Utils.printStackTrace(e1);
                    }
                }
                // The exception is rethrown after cleanup, so the caller receives the wrapped
                // message.
                throw e;
            }
        }
    }

    /**
     * Throws when this tablet's flag file is present in the type+application folder, the same
     * place createFTPFlagFile uploads it. Returns normally when the file is absent or when flag
     * files are off. The finally block first tries a clean disconnect, then falls back to dropping
     * the socket.
     */
    public static void verifyIfFlagFileExistsInFTP(Context pContext, FtpParamConnection pFtpParams)
            throws Exception
    {
        String lFtpRepApp = pContext.getResources().getString(R.string.Ftp_Rep_App);
        String lFtpType = pContext.getResources().getString(R.string.Ftp_type_send);

        boolean lTestUseFalgFTP = ContextLGI.getInstance().myManageFlagFile;
        if (lTestUseFalgFTP) {
            FTPConnect lFTPConnect = new FTPConnect();
            try {
                try {
                    lFTPConnect.ftpConnect(pFtpParams, pContext);
                } catch (Exception e) {
                    throw new Exception(pContext.getString(R.string.msg_ErrorFTPConnect) + " : "
                            + Utils.getExceptionMessage(e));
                }

                String lFlagFile = pFtpParams.getIdTab() + pContext.getString(R.string.extension_file_Flag);
                boolean lIsFileExist;
                try {
                    lIsFileExist = lFTPConnect.ftpIsExistFile(lFlagFile, lFtpType + lFtpRepApp);
                } catch (Exception e) {
                    throw new Exception(pContext.getString(R.string.exception_synchronize_FlagExists) + " : "
                            + Utils.getExceptionMessage(e));
                }
                // The lookup itself succeeded here, so a found file is reported with the plain
                // message and no wrapped cause.
                if (lIsFileExist) {
                    throw new Exception(pContext.getString(R.string.exception_synchronize_FlagExists));
                }
            } finally {
                if (lFTPConnect.isConnect()) {
                    try {
                        lFTPConnect.ftpDisconnect();
                    } catch (Exception e) {
                        try {
                            lFTPConnect.ftpDisconnectWithoutQuitCmd();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Checks write access by a round trip: creates pFileName locally under pFilePath, uploads it
     * to the tablet folder, then deletes it from the server. Any failure throws, so the method
     * returns true only after the whole sequence completes.
     */
    public static boolean sendFtpTestFileThroughFTP(Context pContext, String pFilePath, String pFileName,
            FtpParamConnection pFtpParams) throws Exception
    {
        String lFtpRepApp = pContext.getResources().getString(R.string.Ftp_Rep_App);
        String lFtpType = pContext.getResources().getString(R.string.Ftp_type_send);


        String lFTPTabletDirectory;
        if (lFtpRepApp != null && !lFtpRepApp.equals("")) {
            lFTPTabletDirectory = lFtpType + lFtpRepApp + pFtpParams.getIdTab();
        } else {
            lFTPTabletDirectory = "/" + pFtpParams.getIdTab();
        }



        FTPConnect lFTPConnect = new FTPConnect();
        try {
            try {
                lFTPConnect.ftpConnect(pFtpParams, pContext);
            } catch (Exception e) {
                String lMsg = pContext.getString(R.string.msg_ErrorFTPConnect) + " : "
                        + Utils.getExceptionMessage(e);
                // The cause's text is added on its own line so the underlying connection error
                // stays visible. A null or empty cause adds nothing.
                Throwable lCause = e.getCause();
                if (lCause != null) {
                    String lStrCause = lCause.toString();
                    if ((lStrCause != null) && (lStrCause.equals("") == false))
                        lMsg += "\r\n" + lStrCause;
                }
                throw new Exception(lMsg);
            }


            FileUtils.checkExistanceFolder(pContext, lFTPConnect, lFtpType);
            FileUtils.checkExistanceFolder(pContext, lFTPConnect, lFtpType + lFtpRepApp);
            FileUtils.checkExistanceFolder(pContext, lFTPConnect, lFTPTabletDirectory);

            try {
                lFTPConnect.ftpChangeDirectory(lFTPTabletDirectory);
            } catch (Exception e) {
                throw new Exception(pContext.getString(R.string.msg_ErrorFTPChangeDirectory) + " "
                        + lFTPTabletDirectory + " : " + Utils.getExceptionMessage(e));
            }

            FileUtils.createLocalFile(pFilePath, pFileName);

            try {
                lFTPConnect.ftpUpload(pFilePath + pFileName, pFileName, lFTPTabletDirectory);
            } catch (Exception e) {
                throw new Exception(pContext.getString(R.string.msg_ErrorFTPUpload) + " : "
                        + Utils.getExceptionMessage(e));
            }

            try {
                lFTPConnect.ftpDeleteFile(pFileName, lFTPTabletDirectory);
            } catch (Exception e) {
                throw new Exception(pContext.getString(R.string.msg_ErrorFTPDelete) + " : "
                        + Utils.getExceptionMessage(e));
            }

            try {
                lFTPConnect.ftpDisconnect();
            } catch (Exception e) {
                throw new Exception(pContext.getString(R.string.msg_ErrorDisconnect) + " : "
                        + Utils.getExceptionMessage(e));
            }
        } finally {
            // This disconnect is reached only when an earlier step threw with the session still
            // open; its errors are just printed.
            if (lFTPConnect.isConnect()) {
                try {
                    lFTPConnect.ftpDisconnect();
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
        }
        return true;
    }

    /**
     * Returns the names of the files matching a wildcard built from pFilter, without sizes or
     * dates. Example: pFilter "bak" gives "*bak*", or "*bak*.zip" when pIsZip is true.
     */
    public static List<String> getFtpListFilesInDirectory(Context pContext, FtpParamConnection pFtpParams,
            String pFolderName, String pFilter, boolean pIsZip) throws Exception
    {
        String lFtpType = pContext.getString(R.string.Ftp_type_send);

        Resources lRes = pContext.getResources();


        // Unlike the tablet-folder paths, this path inserts a slash between the type resource and
        // the folder name.
        String lFolderPath = lFtpType + "/" + pFolderName;

        FTPConnect lFTPConnect = new FTPConnect();
        try {
            try {
                lFTPConnect.ftpConnect(pFtpParams, pContext);
            } catch (Exception e) {
                throw new Exception(lRes.getString(R.string.msg_ErrorFTPConnect) + " : "
                        + Utils.getExceptionMessage(e));
            }

            FileUtils.checkExistanceFolder(pContext, lFTPConnect, lFolderPath);

            String lFilter = "*" + pFilter + "*";
            if (pIsZip)
                lFilter = lFilter + ".zip";
            // The empty directory argument means the listing does not name lFolderPath. It depends
            // on the session's working directory after the folder check.
            List<FTPFile> lFullListOfFTPFiles = lFTPConnect.ftpListFilesInDirectory("", lFilter);
            List<String> lListOfFTPFiles = new ArrayList<String>();
            for (FTPFile lFTPFile : lFullListOfFTPFiles) {
                lListOfFTPFiles.add(lFTPFile.getName());
            }
            try {
                lFTPConnect.ftpDisconnect();
            } catch (Exception e) {
                throw new Exception(lRes.getString(R.string.msg_ErrorDisconnect) + " : "
                        + Utils.getExceptionMessage(e));
            }
            return lListOfFTPFiles;
        } catch (Exception e) {
            if (lFTPConnect.isConnect()) {
                try {
                    lFTPConnect.ftpDisconnectWithoutQuitCmd();
                } catch (Exception e1) {
                    Utils.printStackTrace(e1);
                }
            }
            throw e;
        }
    }


    /**
     * Downloads pSrcFileName from Ftp_type_send + "/" + pSrcFolderName into pDesPath, then renames
     * the server copy. After the rename the original name no longer exists in that folder.
     */
    public static void downloadFileFromFolder(Context pContext, FtpParamConnection pFtpParams, String pSrcFolderName, String pSrcFileName,
                                              String pDesPath) throws Exception
    {
        String lFtpType = pContext.getString(R.string.Ftp_type_send);

        Resources lRes = pContext.getResources();

        String lFolderPath = lFtpType + "/" + pSrcFolderName;

        FTPConnect lFTPConnect = new FTPConnect();
        try {
            try {
                lFTPConnect.ftpConnect(pFtpParams, pContext);
            } catch (Exception e) {
                throw new Exception(lRes.getString(R.string.msg_ErrorFTPConnect) + " : "
                        + Utils.getExceptionMessage(e));
            }

            try {
                lFTPConnect.ftpChangeDirectory(lFolderPath);
            } catch (Exception e) {
                throw new Exception(lRes.getString(R.string.msg_ErrorFTPChangeDirectory) + " "
                        + lFolderPath + " : " + Utils.getExceptionMessage(e));
            }

            lFTPConnect.ftpDownload(lFolderPath  + "/" + pSrcFileName, pDesPath, pSrcFileName);

            SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
            String lCurrentDateAndTime = lSimpleDateFormat.format(new Date());

            // Rename the downloaded file on the server so it is not fetched again
            String lExtension = "." + pFtpParams.getIdTab() + "_" + lCurrentDateAndTime;
            // The last four characters (for example ".zip") are cut and replaced by "." + tablet
            // id + "_" + timestamp. Example: "data.zip" from tablet "T1" becomes "data.T1_"
            // followed by the ddMMyyyy_HHmmss time. A name shorter than four characters throws
            // StringIndexOutOfBoundsException after the download has already finished.
            lFTPConnect.ftpRenameFile(pSrcFileName, pSrcFileName.substring(0, pSrcFileName.length() - 4) + lExtension, lFolderPath);

            try {
                lFTPConnect.ftpDisconnect();
            } catch (Exception e) {
                throw new Exception(lRes.getString(R.string.msg_ErrorDisconnect) + " : "
                        + Utils.getExceptionMessage(e));
            }
        } catch (Exception e) {
            if (lFTPConnect.isConnect()) {
                try {
                    lFTPConnect.ftpDisconnectWithoutQuitCmd();
                } catch (Exception e1) {
                    Utils.printStackTrace(e1);
                }
            }
            throw e;
        }
    }

    /**
     * Uploads pSrcFolderPath + pSrcFileName under the same name into Ftp_type_send + "/" +
     * pDesPath. The application folders are ensured after the destination folder.
     */
    public static void uploadFileToFTPFolder(Context pContext, FtpParamConnection pFtpParams, String pSrcFolderPath, String pSrcFileName,
                                             String pDesPath) throws Exception
    {
        String lFtpType = pContext.getString(R.string.Ftp_type_send);

        Resources lRes = pContext.getResources();

        String lFolderPath = lFtpType + "/" + pDesPath;

        FTPConnect lFTPConnect = new FTPConnect();
        try {
            try {
                lFTPConnect.ftpConnect(pFtpParams, pContext);
            } catch (Exception e) {
                throw new Exception(lRes.getString(R.string.msg_ErrorFTPConnect) + " : "
                        + Utils.getExceptionMessage(e));
            }

            FileUtils.checkExistanceFolder(pContext, lFTPConnect, lFolderPath);

            checkExistanceOfApplicationFtpDirectories(pContext, lFTPConnect, pFtpParams);


            // The upload is not wrapped, so its exception reaches the caller with no added
            // message.
            lFTPConnect.ftpUpload(pSrcFolderPath + pSrcFileName, pSrcFileName, lFolderPath);

            try {
                lFTPConnect.ftpDisconnect();
            } catch (Exception e) {
                throw new Exception(lRes.getString(R.string.msg_ErrorDisconnect) + " : "
                        + Utils.getExceptionMessage(e));
            }
        } catch (Exception e) {
            if (lFTPConnect.isConnect()) {
                try {
                    lFTPConnect.ftpDisconnectWithoutQuitCmd();
                } catch (Exception e1) {
                    Utils.printStackTrace(e1);
                }
            }
            throw e;
        }
    }

    /**
     * Keeps the pNbreOfFileToKeep most recently modified files that match pFilter and deletes the
     * older ones. The folder path follows the tablet-folder rule, with pFolderName in place of the
     * tablet id.
     */
    public static void keepOnlySomeBackups(Context pContext, FtpParamConnection pFtpParams, String pFtpRepApp, String pFtpType,
                                           String pFolderName, String pFilter, int pNbreOfFileToKeep) throws Exception
    {

        Resources lRes = pContext.getResources();

        String lFolderPath;
        if (pFtpRepApp == null || pFtpRepApp.equals("")) {
            lFolderPath = "/" + pFolderName;
        } else {
            lFolderPath = pFtpType + pFtpRepApp + pFolderName;
        }

        FTPConnect lFTPConnect = new FTPConnect();
        try {
            try {
                lFTPConnect.ftpConnect(pFtpParams, pContext);
            } catch (Exception e) {
                throw new Exception(lRes.getString(R.string.msg_ErrorFTPConnect) + " : "
                        + Utils.getExceptionMessage(e));
            }

            FileUtils.checkExistanceFolder(pContext, lFTPConnect, lFolderPath);

            // As in the listing method, the empty directory argument makes the listing and the
            // deletions below act on the working directory left by the folder check.
            List<FTPFile> lFullListOfFTPFiles = lFTPConnect.ftpListFilesInDirectory("", pFilter);
            int lSize = lFullListOfFTPFiles.size();

            // Oldest files first
            Collections.sort(lFullListOfFTPFiles, new Comparator<FTPFile>() {
                @Override
                public int compare(FTPFile pFTPFile1, FTPFile pFTPFile2)
                {
                    return pFTPFile1.getModifiedDate().compareTo(pFTPFile2.getModifiedDate());
                }
            });

            // Example: with 7 matches and 5 to keep, indexes 0 and 1 (the two oldest) are deleted.
            // A value of 0 deletes every match, and with 5 or fewer matches nothing is deleted.
            if (lSize > pNbreOfFileToKeep) {
                for (int i = 0; i < (lSize - pNbreOfFileToKeep); i++) {
                    FTPFile lFTPFile = lFullListOfFTPFiles.get(i);
                    // A failed delete goes to the handler below, leaving the remaining old files
                    // in place.
                    lFTPConnect.ftpDeleteFile(lFTPFile.getName(), "");
                }
            }

            try {
                lFTPConnect.ftpDisconnect();
            } catch (Exception e) {
                throw new Exception(lRes.getString(R.string.msg_ErrorDisconnect) + " : "
                        + Utils.getExceptionMessage(e));
            }
        } catch (Exception e) {
            if (lFTPConnect.isConnect()) {
                try {
                    lFTPConnect.ftpDisconnectWithoutQuitCmd();
                } catch (Exception e1) {
                    Utils.printStackTrace(e1);
                }
            }
            throw e;
        }
    }
}
