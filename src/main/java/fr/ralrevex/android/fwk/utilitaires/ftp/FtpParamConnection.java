/*
 * Plain mutable holder of the FTP settings, with no checks of its own: the constructor copies its
 * twelve arguments as given, and every value has a getter and a setter. FTPConnect.ftpConnect
 * reads it when it connects. It trims and parses the port strings there, so a blank or non-numeric
 * port fails at connect time with NumberFormatException, not here. The proxy fields are read only
 * when getUseProxy() is true, and the proxy password is passed on only when the proxy login is
 * non-empty.
 */
package fr.ralrevex.android.fwk.utilitaires.ftp;

/**
 * The FTP connection settings of the tablet (see FtpUtils.IsConnexionInfoValid): the server, its
 * login and port, and the proxy to go through when getUseProxy() is true. The port values are
 * kept as the strings the preferences hold.
 */
public class FtpParamConnection
{
    private String _myIdTab;
    /**
     * FTPConnect trims this; with the FTP proxy connector it is appended to the login as
     * login@host.
     */
    private String _myUrl;
    private String _myLogin;
    private String _myPwd;
    /**
     * Port as text; the ":port" suffix of the proxy login is left out when it equals the FTP
     * default port 21.
     */
    private String _myPort;

    private boolean _myUseProxy;
    /**
     * Takes effect only when the JVM property http.proxyHost is non-empty: that host and
     * http.proxyPort (default "80") then replace _myUrlProxy and _myPortProxy.
     */
    private boolean _myUseProxyAuto;
    private String _myUrlProxy;
    private String _myLoginProxy;
    private String _myPwdProxy;
    private String _myPortProxy;
    /**
     * Compared with the connectorFTP_value resource: equal selects the FTP-proxy login, any other
     * value, null included, an HTTP CONNECT tunnel.
     */
    private String _myProxyConnector;

    // Number of connection attempts made by FtpUtils.sendFilesThroughFTP.
    private int _myRetryCount = 1;

    /**
     * Nothing is trimmed, parsed or null-checked here, and the retry count keeps its default.
     */
    public FtpParamConnection(String pIdTab, String pUrl, String pLogin, String pPwd, String pPort,
            boolean pUseProxy, boolean pUseProxyAuto, String pUrlProxy, String pLoginProxy, String pPwdProxy,
            String pPortProxy, String pProxyConnector)
    {
        _myIdTab = pIdTab;
        _myUrl = pUrl;
        _myLogin = pLogin;
        _myPwd = pPwd;
        _myPort = pPort;
        _myUseProxy = pUseProxy;
        _myUseProxyAuto = pUseProxyAuto;
        _myUrlProxy = pUrlProxy;
        _myLoginProxy = pLoginProxy;
        _myPwdProxy = pPwdProxy;
        _myPortProxy = pPortProxy;
        _myProxyConnector = pProxyConnector;
    }

    public String getIdTab() { return _myIdTab; }
    public void setIdTab(String pIdTab) { _myIdTab = pIdTab; }

    public String getUrl() { return _myUrl; }
    public void setUrl(String pUrl) { _myUrl = pUrl; }

    public String getLogin() { return _myLogin; }
    public void setLogin(String pLogin) { _myLogin = pLogin; }

    public String getPwd() { return _myPwd; }
    public void setPwd(String pPwd) { _myPwd = pPwd; }

    public String getPort() { return _myPort; }
    public void setPort(String pPort) { _myPort = pPort; }

    public boolean getUseProxy() { return _myUseProxy; }
    public void setUseProxy(boolean pUseProxy) { _myUseProxy = pUseProxy; }

    public boolean getUseProxyAuto() { return _myUseProxyAuto; }
    public void setUseProxyAuto(boolean pUseProxyAuto) { _myUseProxyAuto = pUseProxyAuto; }

    public String getUrlProxy() { return _myUrlProxy; }
    public void setUrlProxy(String pUrlProxy) { _myUrlProxy = pUrlProxy; }

    public String getLoginProxy() { return _myLoginProxy; }
    public void setLoginProxy(String pLoginProxy) { _myLoginProxy = pLoginProxy; }

    public String getPwdProxy() { return _myPwdProxy; }
    public void setPwdProxy(String pPwdProxy) { _myPwdProxy = pPwdProxy; }

    public String getPortProxy() { return _myPortProxy; }
    public void setPortProxy(String pPortProxy) { _myPortProxy = pPortProxy; }

    public String getProxyConnector() { return _myProxyConnector; }
    public void setProxyConnector(String pProxyConnector) { _myProxyConnector = pProxyConnector; }

    /**
     * No bound is checked, so zero or a negative count is stored as given.
     */
    public int getRetryCount() { return _myRetryCount; }
    public void setRetryCount(int pRetryCount) { _myRetryCount = pRetryCount; }
}
