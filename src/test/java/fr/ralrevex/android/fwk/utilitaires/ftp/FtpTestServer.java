/*
 * Builds a throwaway FTP server and an optional tunnelling proxy for FTP tests. The constructor
 * starts the server at once, so a caller reads myPort, runs its client, then checks myCommands,
 * myHome and myProxyTargets, and calls stop at the end. The two lists are synchronized because the
 * server's threads and the proxy's threads fill them while the test thread reads them.
 */
package fr.ralrevex.android.fwk.utilitaires.ftp;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * For the tests: an Apache FtpServer on 127.0.0.1 (user "tablet" / "secret", home a temporary folder)
 * that logs its successful STOR and DELE commands, and a tiny HTTP CONNECT proxy that logs its targets.
 */
public class FtpTestServer {
    /**
     * The one user saved in the server; the client under test must be set up with these
     * credentials.
     */
    public static final String USER = "tablet", PWD = "secret";
    public final File myHome;
    public final int myPort;
    /**
     * Each entry reads "STOR path" or "DELE path", with the argument as the client sent it.
     */
    public final List<String> myCommands = Collections.synchronizedList(new ArrayList<String>());
    /**
     * One "host:port" per CONNECT request, in order of arrival.
     */
    public final List<String> myProxyTargets = Collections.synchronizedList(new ArrayList<String>());
    private final FtpServer _myServer;
    /**
     * Null until startHttpProxy runs; stop checks for this.
     */
    private ServerSocket _myProxy;

    public FtpTestServer() throws Exception {
        myHome = Files.createTempDirectory("ftphome").toFile();
        FtpServerFactory lFactory = new FtpServerFactory();
        ListenerFactory lListener = new ListenerFactory();
        lListener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose one; the actual port is read back once the server has
        // started.
        lListener.setPort(0);
        lFactory.addListener("default", lListener.createListener());
        UserManager lUsers = new PropertiesUserManagerFactory().createUserManager();
        BaseUser lUser = new BaseUser();
        lUser.setName(USER);
        lUser.setPassword(PWD);
        lUser.setHomeDirectory(myHome.getAbsolutePath());
        // WritePermission lets the user upload and delete files.
        lUser.setAuthorities(Collections.singletonList(new WritePermission()));
        lUsers.save(lUser);
        lFactory.setUserManager(lUsers);
        lFactory.getFtplets().put("log", new DefaultFtplet() {
            @Override
            public FtpletResult afterCommand(FtpSession pSession, FtpRequest pRequest, FtpReply pReply) {
                // Only replies below 300 count, so a refused or failed command is not logged.
                if (pReply.getCode() < 300 && pRequest.getCommand().matches("STOR|DELE"))
                    myCommands.add(pRequest.getCommand() + " " + pRequest.getArgument());
                return FtpletResult.DEFAULT;
            }
        });
        _myServer = lFactory.createServer();
        _myServer.start();
        // Read after start, once the listener is bound and its actual port is known.
        myPort = lFactory.getListener("default").getPort();
    }

    /** Starts the proxy and returns its port: each CONNECT host:port is answered 200 and tunnelled. */
    public int startHttpProxy() throws Exception {
        // A backlog of 50 lets several connections wait, and each accepted connection gets its own
        // thread.
        _myProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread lAcceptor = new Thread(() -> {
            try {
                // Loops until accept throws, which happens when stop closes the socket.
                while (true) {
                    Socket lClient = _myProxy.accept();
                    new Thread(() -> tunnel(lClient)).start();
                }
            } catch (Exception e) { /* closed */ }
        });
        // A daemon thread, so a proxy that is never stopped does not keep the JVM running.
        lAcceptor.setDaemon(true);
        lAcceptor.start();
        return _myProxy.getLocalPort();
    }

    private void tunnel(Socket pClient) {
        try (Socket lClient = pClient) {
            InputStream lIn = lClient.getInputStream();
            ByteArrayOutputStream lHead = new ByteArrayOutputStream();
            // One byte at a time, so nothing past the blank line ending the header is consumed:
            // those bytes belong to the tunnel.
            while (!lHead.toString("ISO-8859-1").endsWith("\r\n\r\n"))
                lHead.write(lIn.read());
            // In "CONNECT host:port HTTP/1.1" the second word is the target.
            String lTarget = lHead.toString("ISO-8859-1").split(" ")[1];
            myProxyTargets.add(lTarget);
            // The proxy connects to the target before answering 200, so a failed connection ends
            // the exchange without a reply.
            try (Socket lServer = new Socket(lTarget.split(":")[0], Integer.parseInt(lTarget.split(":")[1]))) {
                lClient.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // The client-to-server copy runs on its own thread while this thread copies
                // server-to-client; shutdownOutput passes the client's end of stream on to the
                // server.
                new Thread(() -> {
                    try {
                        lIn.transferTo(lServer.getOutputStream());
                        lServer.shutdownOutput();
                    } catch (Exception e) { /* closed */ }
                }).start();
                // Returns when the server closes its side; leaving the try blocks then closes both
                // sockets.
                lServer.getInputStream().transferTo(lClient.getOutputStream());
            }
        } catch (Exception e) { /* closed */ }
    }

    public void stop() throws Exception {
        // Stops the FTP server and, if it was started, closes the proxy, which ends the acceptor
        // loop.
        _myServer.stop();
        if (_myProxy != null)
            _myProxy.close();
    }
}
