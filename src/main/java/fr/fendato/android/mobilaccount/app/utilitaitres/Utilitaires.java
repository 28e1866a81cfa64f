/*
 * Collects static helpers: checking whether a service class is running, reading the kiosk-mode
 * preference, decoding a bitmap resource, resolving a content URI to a file path, and building FTP
 * connection settings. It also holds the default and full field tag lists. The FTP helper is the
 * only stateful part. It keeps one FtpParamConnection in a static field and refreshes it from
 * FtpUtils on each call.
 */
package fr.fendato.android.mobilaccount.app.utilitaitres;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import fr.ralrevex.android.fwk.utilitaires.ftp.FtpParamConnection;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpUtils;

public final class Utilitaires {

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context pContext) {
        ActivityManager manager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no practical limit on how many running services are listed; a
        // match is by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public final static String PREF_KIOSK_MODE = "pref_kiosk_mode";

    public static boolean isKioskModeActive(final Context context) {
        SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so kiosk mode counts as active until the preference is explicitly
        // stored as false.
        return lPrefs.getBoolean(PREF_KIOSK_MODE, true);
    }

    /**
     * These eight tags are the first eight of FILDS_TAGS, and both forced tags are among them.
     */
    public static final String[] DEFAULT_FILDS_TAGS_VISIBLE = {"CUSNAME","CUSFIRSTNAME","CUSEMAIL","CUSADDRESS1",
                                                               "CUSADDRESS2","CUSCITY","CUSCOUNTRY","CUSZIPCODE"};
    public static final String[] DEFAULT_FILDS_TAGS_FORCED = {"CUSNAME","CUSCOUNTRY"};
    /**
     * Extends the eight default visible tags with the two phone tags, ten in all.
     */
    public static final String[] FILDS_TAGS = {"CUSNAME","CUSFIRSTNAME","CUSEMAIL","CUSADDRESS1",
                                               "CUSADDRESS2","CUSCITY","CUSCOUNTRY","CUSZIPCODE",
                                               "CUSPHONE", "CUSPORTABLEPHONE"};

    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         int resId) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory
                .Options();
        // With this flag set, the first decode only fills in the image bounds on options and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Must be reset because decodeResource returns null while inJustDecodeBounds is true. The
        // same options, with no sample size set, are reused for the real decode.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId,
                options);
    }

    public static String getRealPathFromURI(Context pContext,Uri contentURI) {
        String result;
        Cursor cursor = pContext.getContentResolver().query(contentURI, null, null, null, null);
        // query returns null when no provider answers the URI, so the URI's path is used instead.
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            boolean lHasRow = cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // Without a row or a data column, the URI's own path is returned as well.
            result = (lHasRow && idx != -1) ? cursor.getString(idx) : contentURI.getPath();
            // Closed once the value is read, on every non-null cursor path.
            cursor.close();
        }
        return result;
    }

    /**
     * Cached across calls. Callers that keep the returned object see the values written by later
     * calls.
     */
    private static FtpParamConnection _myFtpFarams;

    public static FtpParamConnection getFtpParams(Context pContext) throws Exception {

        String  lFTPLogin      = "";
        String  lFTPPwd        = "";
        String  lFTPPort       = "";
        String  lFTPServer     = "";
        String  lIdTablet      = "";


        String  lFTPLoginProxy = "";
        String  lFTPPwdProxy   = "";
        String  lFTPPortProxy  = "";
        String  lFTPServerProxy= "";

        String  lConnectorProxy= "";

        boolean lUseProxy      = false;
        boolean lUseProxyAuto  = false;



        // When this returns null, every value below keeps its empty string or false default.
        FtpParamConnection lFtpParams = FtpUtils.IsConnexionInfoValid(pContext, true);
        if(lFtpParams!=null){
            lFTPLogin       = lFtpParams.getLogin();
            lFTPPwd         = lFtpParams.getPwd();
            lFTPPort        = lFtpParams.getPort();
            lFTPServer      = lFtpParams.getUrl();
            lIdTablet       = lFtpParams.getIdTab();

            lFTPLoginProxy  = lFtpParams.getLoginProxy();
            lFTPPwdProxy    = lFtpParams.getPwdProxy();
            lFTPPortProxy   = lFtpParams.getPortProxy();
            lFTPServerProxy = lFtpParams.getUrlProxy();

            lUseProxy       = lFtpParams.getUseProxy();
            lUseProxyAuto   = lFtpParams.getUseProxyAuto();

            lConnectorProxy = lFtpParams.getProxyConnector();
        }

        // The first call constructs the object. Later calls rewrite all twelve values in place
        // through setters, including back to blanks when no valid settings were found.
        if(_myFtpFarams==null) {
            _myFtpFarams = new FtpParamConnection(lIdTablet, lFTPServer, lFTPLogin, lFTPPwd, lFTPPort,
                                                          lUseProxy, lUseProxyAuto,
                                                          lFTPServerProxy, lFTPLoginProxy, lFTPPwdProxy,
                                                          lFTPPortProxy, lConnectorProxy);
        }
        else{
            _myFtpFarams.setIdTab(lIdTablet);
            _myFtpFarams.setUrl(lFTPServer);
            _myFtpFarams.setLogin(lFTPLogin);
            _myFtpFarams.setPwd(lFTPPwd);
            _myFtpFarams.setPort(lFTPPort);



            _myFtpFarams.setUrlProxy(lFTPServerProxy);
            _myFtpFarams.setLoginProxy(lFTPLoginProxy);
            _myFtpFarams.setPwdProxy(lFTPPwdProxy);
            _myFtpFarams.setPortProxy(lFTPPortProxy);
            _myFtpFarams.setUseProxy(lUseProxy);
            _myFtpFarams.setUseProxyAuto(lUseProxyAuto);
            _myFtpFarams.setProxyConnector(lConnectorProxy);
        }

        return _myFtpFarams;
    }
}
