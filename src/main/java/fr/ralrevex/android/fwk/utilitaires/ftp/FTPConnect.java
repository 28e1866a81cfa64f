package fr.ralrevex.android.fwk.utilitaires.ftp;

import android.content.Context;

import fr.ralrevex.android.fwk.R;

import it.sauronsoftware.ftp4j.FTPFile;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPHTTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One FTP session on commons-net. Every ftpXxx method throws an Exception carrying the server's
 * reply when the server refuses. A folder argument of "" means the current working directory.
 * Transfers are binary and passive (the only mode an HTTP proxy tunnel allows).
 */
public class FTPConnect
{
    public interface OnProgressChangeListener
    {
        void onProgressChange(int transfered, float size, float percent);
    }

    private static final int TIMEOUT_MS = 30000;

    private FTPClient _myFTPClient;

    /**
     * Connects and logs in. With the proxy on, the session goes through the proxy server and port
     * (with "proxy auto", those of the device's network settings when it has some): for the HTTP
     * connector as a CONNECT tunnel, for the FTP connector by logging in to the FTP proxy as
     * "login@server[:port]", after the proxy's own login when one is given.
     */
    public void ftpConnect(FtpParamConnection pParams, Context pContext) throws Exception
    {
        String lHost = pParams.getUrl().trim();
        int lPort = Integer.parseInt(pParams.getPort().trim());
        String lLogin = pParams.getLogin();

        String lConnectHost = lHost;
        int lConnectPort = lPort;
        String lProxyLogin = null;
        FTPClient lClient = new FTPClient();
        if (pParams.getUseProxy()) {
            String lProxyHost = pParams.getUrlProxy().trim();
            String lProxyPort = pParams.getPortProxy();
            String lSystemProxyHost = System.getProperty("http.proxyHost");
            if (pParams.getUseProxyAuto() && lSystemProxyHost != null && !lSystemProxyHost.equals("")) {
                lProxyHost = lSystemProxyHost;
                lProxyPort = System.getProperty("http.proxyPort", "80");
            }
            int lProxyPortNumber = Integer.parseInt(lProxyPort.trim());
            if (pParams.getLoginProxy() != null && !pParams.getLoginProxy().equals(""))
                lProxyLogin = pParams.getLoginProxy();

            if (pContext.getString(R.string.connectorFTP_value).equals(pParams.getProxyConnector())) {
                lConnectHost = lProxyHost;
                lConnectPort = lProxyPortNumber;
                lLogin = lLogin + "@" + lHost + (lPort != FTP.DEFAULT_PORT ? ":" + lPort : "");
            } else {
                lClient = new FTPHTTPClient(lProxyHost, lProxyPortNumber, lProxyLogin,
                        lProxyLogin == null ? null : pParams.getPwdProxy());
                lProxyLogin = null;
            }
        }

        lClient.setControlEncoding("UTF-8");
        lClient.setConnectTimeout(TIMEOUT_MS);
        lClient.setDefaultTimeout(TIMEOUT_MS);
        lClient.setDataTimeout(TIMEOUT_MS);
        _myFTPClient = lClient;
        try {
            lClient.connect(lConnectHost, lConnectPort);
            if (!FTPReply.isPositiveCompletion(lClient.getReplyCode()))
                throw new IOException(lClient.getReplyString().trim());
            // FTP proxy with its own login: USER/PASS for the proxy first, then login@server
            if (lProxyLogin != null && !lClient.login(lProxyLogin, pParams.getPwdProxy()))
                throw new IOException(lClient.getReplyString().trim());
            if (!lClient.login(lLogin, pParams.getPwd()))
                throw new IOException(lClient.getReplyString().trim());
            lClient.setFileType(FTP.BINARY_FILE_TYPE);
            lClient.enterLocalPassiveMode();
        } catch (Exception e) {
            ftpDisconnectWithoutQuitCmd();
            throw e;
        }
    }

    public boolean isConnect()
    {
        return _myFTPClient != null && _myFTPClient.isConnected();
    }

    /** Sends QUIT, then closes the link. */
    public void ftpDisconnect() throws Exception
    {
        try {
            _myFTPClient.logout();
        } finally {
            _myFTPClient.disconnect();
        }
    }

    /** Closes the link without QUIT, for a session that may no longer answer. */
    public void ftpDisconnectWithoutQuitCmd() throws Exception
    {
        if (_myFTPClient != null && _myFTPClient.isConnected())
            _myFTPClient.disconnect();
    }

    public void ftpChangeDirectory(String pFolder) throws Exception
    {
        if (!_myFTPClient.changeWorkingDirectory(pFolder))
            throw new IOException(_myFTPClient.getReplyString().trim());
    }

    /**
     * Creates each missing folder of pFolder (absolute when it starts with "/", otherwise from the
     * current folder) and leaves the session in it.
     */
    public void ftpCreateFolder(String pFolder) throws Exception
    {
        if (pFolder.startsWith("/"))
            ftpChangeDirectory("/");
        for (String lName : pFolder.split("/")) {
            if (lName.equals(""))
                continue;
            if (!_myFTPClient.changeWorkingDirectory(lName)) {
                if (!_myFTPClient.makeDirectory(lName))
                    throw new IOException(_myFTPClient.getReplyString().trim());
                ftpChangeDirectory(lName);
            }
        }
    }

    public boolean ftpIsExistFile(String pFileName, String pFolder) throws Exception
    {
        for (FTPFile lFile : ftpListFilesInDirectory(pFolder, null)) {
            if (lFile.getName().equals(pFileName))
                return true;
        }
        return false;
    }

    public void ftpUpload(String pLocalFilePath, String pRemoteFileName, String pRemoteFolder) throws Exception
    {
        ftpUpload(pLocalFilePath, pRemoteFileName, pRemoteFolder, null);
    }

    /** Sends the local file as pRemoteFolder/pRemoteFileName, telling pListener of each block sent. */
    public void ftpUpload(String pLocalFilePath, String pRemoteFileName, String pRemoteFolder,
            final OnProgressChangeListener pListener) throws Exception
    {
        final File lFile = new File(pLocalFilePath);
        if (pListener != null) {
            _myFTPClient.setCopyStreamListener(new CopyStreamListener() {
                @Override
                public void bytesTransferred(CopyStreamEvent pEvent)
                {
                    bytesTransferred(pEvent.getTotalBytesTransferred(), pEvent.getBytesTransferred(),
                            pEvent.getStreamSize());
                }

                @Override
                public void bytesTransferred(long pTotal, int pBytes, long pStreamSize)
                {
                    float lSize = lFile.length();
                    pListener.onProgressChange((int) pTotal, lSize, lSize > 0 ? pTotal * 100f / lSize : 100f);
                }
            });
        }
        InputStream lIn = new FileInputStream(lFile);
        try {
            if (!_myFTPClient.storeFile(path(pRemoteFolder, pRemoteFileName), lIn))
                throw new IOException(_myFTPClient.getReplyString().trim());
        } finally {
            lIn.close();
            _myFTPClient.setCopyStreamListener(null);
        }
    }

    public void ftpRenameFile(String pOldName, String pNewName, String pFolder) throws Exception
    {
        if (!_myFTPClient.rename(path(pFolder, pOldName), path(pFolder, pNewName)))
            throw new IOException(_myFTPClient.getReplyString().trim());
    }

    public void ftpDeleteFile(String pFileName, String pFolder) throws Exception
    {
        if (!_myFTPClient.deleteFile(path(pFolder, pFileName)))
            throw new IOException(_myFTPClient.getReplyString().trim());
    }

    /** The files of pFolder whose names match pFilter ("*" and "?" wildcards; null for all). */
    public List<FTPFile> ftpListFilesInDirectory(String pFolder, String pFilter) throws Exception
    {
        String lFolder = (pFolder == null || pFolder.equals("")) ? null : pFolder;
        org.apache.commons.net.ftp.FTPFile[] lListing = _myFTPClient.hasFeature("MLST")
                ? _myFTPClient.mlistDir(lFolder) : _myFTPClient.listFiles(lFolder);
        Pattern lPattern = null;
        if (pFilter != null && !pFilter.equals(""))
            lPattern = Pattern.compile(("\\Q" + pFilter + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
        List<FTPFile> lResult = new ArrayList<>();
        for (org.apache.commons.net.ftp.FTPFile lEntry : lListing) {
            if (lEntry == null || !lEntry.isFile() || (lPattern != null && !lPattern.matcher(lEntry.getName()).matches()))
                continue;
            FTPFile lFile = new FTPFile();
            lFile.setName(lEntry.getName());
            lFile.setModifiedDate(lEntry.getTimestamp() == null ? null : lEntry.getTimestamp().getTime());
            lResult.add(lFile);
        }
        return lResult;
    }

    /** Fetches the server file pRemoteFilePath into pLocalFolder/pLocalFileName. */
    public void ftpDownload(String pRemoteFilePath, String pLocalFolder, String pLocalFileName) throws Exception
    {
        File lFolder = new File(pLocalFolder);
        lFolder.mkdirs();
        File lFile = new File(lFolder, pLocalFileName);
        OutputStream lOut = new FileOutputStream(lFile);
        boolean lOk = false;
        try {
            lOk = _myFTPClient.retrieveFile(pRemoteFilePath, lOut);
        } finally {
            lOut.close();
            if (!lOk)
                lFile.delete();
        }
        if (!lOk)
            throw new IOException(_myFTPClient.getReplyString().trim());
    }

    private static String path(String pFolder, String pFileName)
    {
        if (pFolder == null || pFolder.equals(""))
            return pFileName;
        return pFolder.endsWith("/") ? pFolder + pFileName : pFolder + "/" + pFileName;
    }
}
