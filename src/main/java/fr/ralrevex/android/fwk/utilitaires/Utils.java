package fr.ralrevex.android.fwk.utilitaires;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import fr.ralrevex.android.fwk.BuildConfig;
import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.singleton.ContextLGI;
import fr.ralrevex.android.fwk.utilitaires.colorpicker.ColorPickerPreference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * <P>
 * DESCRIPTION : classe contenant les fonctions utiles
 * </P>
 */
public class Utils
{

  public static final String FORMAT_DATETIME_EN_FOR_JAVA = "MM/dd/yyyy HH:mm:ss";

  public static final String FORMAT_DATETIME_EN_FOR_SQLITE = "%m/%d/%Y %H:%M:%S";

  public static final String FORMAT_DATETIME_FR_FOR_JAVA = "dd/MM/yyyy HH:mm:ss";

  public static final String FORMAT_DATETIME_FR_FOR_SQLITE = "%d/%m/%Y %H:%M:%S";

  public static final String FORMAT_DATE_EN_FOR_JAVA = "MM/dd/yyyy";

  public static final String FORMAT_DATE_EN_FOR_SQLITE = "%m/%d/%Y";

  public static final String FORMAT_DATE_FR_FOR_JAVA = "dd/MM/yyyy";

  public static final String FORMAT_DATE_FR_FOR_SQLITE = "%d/%m/%Y";

  /** Annually/Monthly/Weekly : Date au format interne SQLite */
  public static final String FORMAT_DATETIME_INTERNE_SQLITE = "yyyy-MM-dd'T'HH:mm:ss";

  /** Annually/Monthly/Weekly : Date au format interne SQLite */
  public static final String FORMAT_DATE_INTERNE_SQLITE = "yyyy-MM-dd";

  // Date min autorisée dans SQLite
  public static final String DATE_MIN_SQLITE = "1899-12-30";

  public static final String DATETIME_MIN_SQLITE = DATE_MIN_SQLITE + "T00:00:00";

  public static boolean my_IsNetworkError = false;

  /**
   * <P>
   * DESCRIPTION : Changer la taille des pixel en Dp
   * </P>
   * 
   * @param pContext
   * @param pPixel
   * @return
   */
  public static int getDpFromPixel(Context pContext, int pPixel)
  {
    DisplayMetrics displayMetrics = pContext.getResources().getDisplayMetrics();
    return Math.round(pPixel / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
  }

  /**
   * <P>
   * DESCRIPTION : Change la taille d'une image enO, KO ou MO
   * </P>
   * 
   * @param length
   * @return
   */
  public static String getImageSize(long length)
  {

    if (length > Math.pow(2, 20))
    {
      return (int) (length / Math.pow(2, 20)) + "MO";

    }
    else if (length > Math.pow(2, 10))
    {
      return (int) (length / Math.pow(2, 10)) + "KO";

    }
    else
      return length + "O";
  }

  /**
   * <P>
   * DESCRIPTION : Acceder à la latitude et longitude de la photo
   * </P>
   * 
   * @param stringDMS
   * @return
   */
  public static Float convertToDegree(String stringDMS)
  {
    // trois valeurs possibles Degree, Minute et Second
    Float result = null;
    String[] DMS = stringDMS.split(",", 3);

    // $ Les 3 attributs(D,M,S) sont des fractions
    // $ Donc on les mets dans des tableaux et on va les décomposer
    // Pour Degre
    String[] stringD = DMS[0].split("/", 2);
    Double D0 = new Double(stringD[0]);
    Double D1 = new Double(stringD[1]);
    Double FloatD = D0 / D1;

    // Pour la minuite
    String[] stringM = DMS[1].split("/", 2);
    Double M0 = new Double(stringM[0]);
    Double M1 = new Double(stringM[1]);
    Double FloatM = M0 / M1;

    // Pour la seconde
    String[] stringS = DMS[2].split("/", 2);
    Double S0 = new Double(stringS[0]);
    Double S1 = new Double(stringS[1]);
    Double FloatS = S0 / S1;

    result = new Float(FloatD + (FloatM / 60) + (FloatS / 3600));
    return result;

  }

  public static List<String> fastDecompose(String pLigne, char pSeparator)
  {
    char[] lCharLigne = pLigne.toCharArray();
    char lSeparator = pSeparator;
    int lLength = lCharLigne.length;
    char lChar = ' ';
    char lGuillemet = '"';
    List<String> lListResultat = new ArrayList<String>();
    int lNbGuillemet = 0;
    int lDebut = 0;
    int lIndexCharLigne = 0;

    while (lIndexCharLigne < lLength)
    {
      lChar = lCharLigne[lIndexCharLigne];
      if (lChar == lSeparator)
        lListResultat.add("");
      else if (lChar == lGuillemet)
      {
        lIndexCharLigne++; // saute le premier guillemet
        lDebut = lIndexCharLigne;
        lNbGuillemet = 1;
        do
        {
          while (lIndexCharLigne < lLength && lCharLigne[lIndexCharLigne] != lGuillemet)
            lIndexCharLigne++;
          if (lIndexCharLigne < lLength && lCharLigne[lIndexCharLigne] == lGuillemet)
            lNbGuillemet++;
          lIndexCharLigne++;
        } while (lIndexCharLigne < lLength && (lCharLigne[lIndexCharLigne] != lSeparator || lNbGuillemet % 2 != 0));

        if (lNbGuillemet > 2)
          lListResultat.add(new String(lCharLigne, lDebut, lIndexCharLigne - lDebut - 1).replace("\"\"", "\""));
        else
          lListResultat.add(new String(lCharLigne, lDebut, lIndexCharLigne - lDebut - 1));
      }
      else
      {
        lDebut = lIndexCharLigne;
        while (lIndexCharLigne < lLength && lCharLigne[lIndexCharLigne] != lSeparator)
          lIndexCharLigne++;
        lListResultat.add(new String(lCharLigne, lDebut, lIndexCharLigne - lDebut));
      }
      lIndexCharLigne++;
    }

    return lListResultat;

  }


  public static boolean isStringValid(String pNameToCheck)
  {
    boolean lIsValid = false;
    if (pNameToCheck.trim().length() != 0)
    {
      Pattern pattern = Pattern.compile("[^/./\\:*?\"<>|]+");
      lIsValid = pattern.matcher(pNameToCheck).matches();
    }
    return lIsValid;
  }


  public static boolean isNumValid(String pValue)
  {
    return Pattern.matches("[0-9]+", pValue);
  }

  /**
   * <P>
   * DESCRIPTION : Arrondi un flottant
   * </P>
   * 
   * @param pValue
   * @param pDecimals
   * @return
   */
  public static float roundFloat(float pValue, int pDecimals)
  {
    float lCurrencyValue = 0.0f;
    double lTmpValueScale;
    float lScale = 0.0f;

      lTmpValueScale = new BigDecimal(Float.toString(Math.abs(pValue))).setScale(5, BigDecimal.ROUND_HALF_UP)
          .doubleValue();

    lScale = (float) Math.pow(10, pDecimals);
    lCurrencyValue = (float) (lScale * lTmpValueScale);
    lCurrencyValue = (float) (Math.floor(0.5f + lCurrencyValue) / lScale);
    if (pValue < 0)
      lCurrencyValue = -lCurrencyValue;
    return lCurrencyValue;
  }

  /**
   * <P>
   * DESCRIPTION : formatage d'un float pour une virgule distanciée et un nombre de décimal spécifié
   * </P>
   * <P>
   * </P>
   * 
   * @param pNumberToFormat : Nombre à formater
   * @param pDecimalFormat : DecimalFormat de format
   * @param pNbrDecimal : Nombre de décimales
   * @return String : ex : 42.00
   */
  public static String formatFloat(float pNumberToFormat, DecimalFormat pDecimalFormat, int pNbrDecimal)
  {
    return pDecimalFormat.format(roundFloat(pNumberToFormat, pNbrDecimal));
  }

  /**
   * <P>
   * DESCRIPTION : 
   * </P>
   * 
   * @param pNumberToFormat
   * @param pNbrDecimal
   * @return
   */
  public static String formatFloat(float pNumberToFormat, int pNbrDecimal)
  {
    return String.format(Locale.US, "%." + pNbrDecimal + "f", roundFloat(pNumberToFormat, pNbrDecimal));
  }


  // ??Pascal: portage en Java
  public static String floatToStrF(float pLimit, int pPecision, int pDigits)
    {
      String lvalue = String.valueOf(roundFloat(pLimit,pPecision));
      int lPos = lvalue.indexOf(".");
      while  (lvalue.substring(lPos+1,lvalue.length()).length() < pDigits){
        lvalue = lvalue + "0";
       
      }
      
      return lvalue;
    }
  
  
  
  //??Pascal
  public static float rndFloatWithFive(String pLimStr, int pPlace)
  {
    float limit;
    String lTemp;
    int lAux;

    String lResult = "0";

    lTemp = pLimStr.substring(0,pLimStr.length()-5-pPlace);
    lAux = Integer.valueOf(lTemp.substring(lTemp.length()-2,lTemp.length()));
    if ((lAux >= 25) && (lAux <= 74)){
      lResult = lTemp.substring(0,lTemp.length()-2)+"5";
    }
    else{
      lResult = floatToStrF(Float.valueOf(lTemp),15, 1 - pPlace);
    }
    
    limit = Float.valueOf(lResult);
    
    return limit;

  }

  public static float RndFloat(String pStr, int pPlace)
  {
    int itemp, icompare1;

    String sRound;
    String sDigit;
    float fRet;

    sRound = pStr.substring(0, pStr.length() - 8);

    if(sRound.length() >= pPlace) 
       sDigit = sRound.substring(sRound.length() - pPlace, sRound.length() - pPlace + 1);
    else
      sDigit = "0";

    icompare1 = 5;
    itemp = Integer.valueOf(sDigit);

    if(itemp < icompare1) 
       sRound = sRound.substring(0, sRound.length() - (pPlace)) ;
    else
      if((sRound.length() - (pPlace)) > 0)
         sRound = String.valueOf(Integer.valueOf(sRound.substring(0, sRound.length() - pPlace)) + 1);
      else
        sRound = "1";
    
    for (int lIndex = 1; lIndex <= pPlace; lIndex++)
    {
      sRound = sRound + "0";
    }

    fRet = Float.valueOf(sRound);
    return fRet;
  }

  public static float RoundndDown(float pValue, int pRang)
  {
    String lstr;
    int i, iPoint;
    String lStr1;

    lstr = String.format(Locale.US,"%.6f",pValue);

    // position juste après la virgule
    i = lstr.indexOf(".");
    iPoint = i + 1;

    lStr1 =lstr.substring(0, iPoint + pRang);

    return Float.valueOf(lStr1);
  }

  /**
   * <P>
   * DESCRIPTION : Vérification que l'on peut écrire sur la carte SD
   * </P>
   * <P>
   * </P>
   * 
   * @return boolean : True si ecriture ok
   */
  public static boolean checkExternalMedia()
  {
    boolean lIsExternalStorageAvailable = false;
    boolean lIsExternalStorageWriteable = false;
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state))
    {
      // We can read and write the media
      lIsExternalStorageAvailable = lIsExternalStorageWriteable = true;
    }
    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
    {
      // We can only read the media
      lIsExternalStorageAvailable = true;
      lIsExternalStorageWriteable = false;
    }
    else
    {
      // Something else is wrong. It may be one of many other states, but all
      // we need to know is we can neither read nor write
      lIsExternalStorageAvailable = lIsExternalStorageWriteable = false;
      Logi("Media State", state + " Pas bon");
    }
    Logi("", "Readable = " + lIsExternalStorageAvailable + " Writeable = " + lIsExternalStorageWriteable + " State "
        + state);
    return lIsExternalStorageWriteable && lIsExternalStorageAvailable;
  }

  /**
   * <P>
   * DESCRIPTION : 
   *  * Transforme une date au format client + heure en format date Sqlite avec T
   * transformation format dd/mm/yyyy en AaaaMmddThhmmss
   * </P>
   * 
   * @param pDateStr
   * @return
   */
  // TODO ?? Voir si différencié FR et EN
  // transformation format dd/mm/yyyy en AaaaMmddThhmmss
  // presence de l'heure pas normal...
  public static String TransDateToSQliteFormat(String pDateStr)
  {
    String lResult = "";
    String lDate;
    String lTime;
    String lDisplayFormat = ContextLGI.getInstance().myDisplayFormatDateTimeForSQLite;

    // format conformes avec l'heure ?
    String[] lDateTime = pDateStr.split(" ");
    if (lDateTime.length == 2)
    {
      lDate = lDateTime[0];
      lTime = lDateTime[1];
    }
    else
    {
      lDate = pDateStr;
      lTime = "00:00:00";
    }

    String[] lDecomposeDate = StringUtils.split(lDate, '/');

    // contrôle que la date à 2 séparteurs
    if (lDecomposeDate.length == 3)
    {
      if (lDisplayFormat.equals(FORMAT_DATETIME_EN_FOR_SQLITE) || lDisplayFormat.equals(FORMAT_DATE_EN_FOR_SQLITE))
      {
        lResult = lDecomposeDate[2] + "-" + lDecomposeDate[0] + "-" + lDecomposeDate[1] + "T" + lTime;
      }
      else
      {
        lResult = lDecomposeDate[2] + "-" + lDecomposeDate[1] + "-" + lDecomposeDate[0] + "T" + lTime;
      }
    }

    return lResult;
  }

  /**
   * <P>
   * DESCRIPTION : Retourne un String au format de la base depuis une Calendar
   * </P>
   * 
   * @param pContextLGI
   * @param pCalendar
   * @return
   */
  public static String getDateCDSFromCalendar(ContextLGI pContextLGI, Calendar pCalendar)
  {
    String lResult = new SimpleDateFormat(pContextLGI.myDisplayFormatDateForJava).format(pCalendar.getTime());
    return TransDateToSQliteFormat(lResult);
  }

  /**
   * <P>
   * DESCRIPTION : Formate une float en la trandformant en String avec 2 décimales
   * </P>
   * <P>
   * !!WARNING!! Aucune vérification supplémentaire n'est faite
   * </P>
   * 
   * @param pNumber
   * @return
   */
  public static String getFormat(float pNumber)
  {
    // TODO Rapprochement a été opéré => Voir s'il faut conserver cette
    // méthode
    String lResult = Float.toString(roundFloat(pNumber, 2));
    int lPosVirgule = lResult.indexOf('.');
    if (lPosVirgule == -1)
    {
      lResult += ".00";
    }
    else if (lResult.substring(lPosVirgule).length() == 2)
    {
      lResult += '0';
    }
    return lResult;
  }

  /**
   * <P>
   * DESCRIPTION : ontrole la bonne forme de la data Sqlite date + or date+heure
   * </P>
   * <P>
   * Controle la bonne forme de la data SQLITE format string en entrée YYYYMMDDTHH:MM:SS attention le caratere T est
   * imperatif
   * </P>
   * <P>
   * </P>
   * 
   * @param pDateTime : date formate AAAAMMDDTHHMMSS avec T
   * @return : True si format ok
   */
  public static boolean isCorrectSQLiteDateTimeFormat(String pDateTime)
  {

    boolean lResult = false;
    String lDate;
    String lTime;

    if (pDateTime.isEmpty())
    {
      // Un champ vide est considéré dans sa forme comme correct
      lResult = true;
    }
    else
    { // AAAAMMDDTHH:MM:SS remplacement par 
      if (pDateTime.length() == 10 && pDateTime.contains("-"))
      {// Si date AAAAMMDD => necessaire de passer par le T
        pDateTime += "T00:00:00";
      }

      // DateTimeSQLite non vide
      if (pDateTime.length() == 19 && pDateTime.contains("T"))
      {
        String[] lDateTime = pDateTime.split("T");
        lDate = lDateTime[0]; // XX-XX-XXXX
        lTime = lDateTime[1]; // HH:MM:SS

        String[] lDecomposeDate = StringUtils.split(lDate, '-'); // separeteur
                                                                 // -
                                                                 // attention
                                                                 // format
                                                                 // '2011-11-11'

        String[] lDecomposeTime = StringUtils.split(lTime, ':'); // separeteur
                                                                 // :Attention
                                                                 // format
                                                                 // '23:02:02'
        // contrôle que la date et l'heure ont 2 séparteurs
        if (lDecomposeDate.length == 3 && lDecomposeTime.length == 3)
        {
          // controle que la date soit complete
          if (lDecomposeDate[0].length() == 4 && lDecomposeDate[1].length() == 2 && lDecomposeDate[2].length() == 2
              && lDecomposeTime[0].length() == 2 && lDecomposeTime[1].length() == 2 && lDecomposeTime[2].length() == 2)
          {
            lResult = true;
          }
        }
      }
    }
    return lResult;
  }

  /**
   * <P>
   * DESCRIPTION : Tranforme une conversion d'un float en px vers le même flottant en dp
   * </P>
   * <P>
   * </P>
   * 
   * @param pContext
   * @param pDpValue
   * @return int : valeur en dp pour les pixel donnés
   */
  public static int getPxFromDp(Context pContext, float pDpValue)
  {
    final float lscale = pContext.getResources().getDisplayMetrics().density;
    return (int) (pDpValue * lscale + 0.5f);
  }

  /**
   * <P>
   * DESCRIPTION : Pivote un bittmap de angle degré
   * </P>
   * 
   * @param source
   * @param angle
   * @return
   */
  public static Bitmap rotateBitmap(Bitmap source, float angle)
  {
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
  }

  /**
   * <P>
   * DESCRIPTION : Stocke un thumbnail sur la carte SD
   * </P>
   * <P>
   * </P>
   * 
   * @param pBitmap : Bitmap a stocker
   * @param pPath : Chemin ou sera stocker le bitmap
   */
  public static void storeBitmapInSdCard(Bitmap pBitmap, String pPath)
  {
    storeBitmapInSdCard(pBitmap, pPath, "", false);
  }

  /**
   * <P>
   * DESCRIPTION : Stocke un thumbnail sur la carte SD
   * </P>
   * <P>
   * </P>
   * 
   * @param pBitmap : Bitmap a stocker
   * @param pPath : Chemin ou sera stocker le bitmap
   * @param pFileName : Nom du fichier sur la carte SD
   */
  public static void storeBitmapInSdCard(Bitmap pBitmap, String pPath, String pFileName, boolean pWithoutExtension)
  {
    storeBitmapInSdCard(pBitmap, pPath, pFileName, pWithoutExtension, 97);
  }

  /**
   * <P>
   * DESCRIPTION : Stocke un thumbnail sur la carte SD
   * </P>
   * <P>
   * </P>
   * 
   * @param pBitmap : Bitmap a stocker
   * @param pPath : Chemin ou sera stocker le bitmap
   * @param pFileName : Nom du fichier sur la carte SD
   * @param pQuality : Qualité de stockage du bitmap (< 100)
   */
  public static void storeBitmapInSdCard(Bitmap pBitmap, String pPath, String pFileName, boolean pWithoutExtension,
      int pQuality)
  {

    if ( (pFileName != null && pFileName.length() > 0) || pWithoutExtension == false)
    {

      if (pWithoutExtension)
        pFileName += ".jpg";

      if (pFileName.isEmpty())
        FileUtils.createLocalFile(pPath);
      else
        FileUtils.createLocalFile(pPath, pFileName);

      try
      {
        FileOutputStream lFileOutputStream = new FileOutputStream(pPath + pFileName);
        try
        {
          // Differentiate jpg and png

          pBitmap.compress(pFileName.toUpperCase().contains(".PNG") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
              pQuality, lFileOutputStream);
        }
        finally
        {
          lFileOutputStream.close();
        }
      }
      catch (Exception ex)
      {
        Utils.printStackTrace(ex);
      }
    }
  }

  /**
   * <P>
   * DESCRIPTION : Charger une image sur la carte SD
   * </P>
   * <P>
   * </P>
   * 
   * @param pContext : Context de l'application
   * @param pPath : Chemin ou est stockée l'image
   * @param pFileName : Nom du fichier image a charger
   * @return Drawable : Drawable affichable
   */
  public static Drawable getImageThumb(Context pContext, String pPath, String pFileName)
  {
    String lThumbFileName = "";
    String lImagePath = "";
    Bitmap lBitmap = null;
    Drawable lDrawable = null;
    String lPath = "";

    if (pPath == null)
    {

    }
    else
    {
      lPath = pPath.replace('\\', '/');

      File lFilePath = new File(lPath);
      if (lFilePath.exists())
      {
        try
        {

          lThumbFileName = pContext.getString(R.string.Thumbnail_Prefix) + pFileName;

          lImagePath = lPath + lThumbFileName;
          File lFile = new File(lImagePath);
          if (!lFile.exists())
          {
            lImagePath = lPath + pFileName;
          }
          lBitmap = BitmapFactory.decodeFile(lImagePath);

          if (lBitmap != null)
          {
            lDrawable = new BitmapDrawable(pContext.getResources(), lBitmap);
          }
        }
        catch (IllegalArgumentException e)
        {
          Loge("IllegalArgumentException ", "" + e);
        }
      }
    }
    return lDrawable;
  }

  /**
   * <P>
   * DESCRIPTION : Créé une drawable depuis un chemin d'accès vers une image
   * </P>
   * <P>
   * </P>
   * 
   * @param pContext : Context de l'application
   * @param pPath : Chemin d'accès vers l'image elle-même
   * @return
   */
  public static Drawable getDrawableFromSdCard(Context pContext, String pPath)
  {
    String lPath;
    Bitmap lBitmap = null;
    Drawable lDrawable = null;

    if (pPath == null)
    {

    }
    else
    {
      lPath = pPath.replace('\\', '/');

      File lFilePath = new File(lPath);
      if (lFilePath.exists())
      {
        try
        {

          lBitmap = BitmapFactory.decodeFile(lPath);

          if (lBitmap != null)
          {
            lDrawable = new BitmapDrawable(pContext.getResources(), lBitmap);
          }
        }
        catch (IllegalArgumentException e)
        {
          Loge("IllegalArgumentException ", "" + e);
        }
      }
    }
    return lDrawable;
  }

  /**
   * <P>
   * DESCRIPTION : Charge les préférences enregistrée
   * </P>
   * <P>
   * </P>
   * 
   * @param pContext : Context de l'application
   * @param pKey : Identifiant dans xml de la préférence que l'on veut charger
   * @param pIdDefaultColor : Identifiant (color.xml) que l'on va charger si aucune préférence n'est trouvée
   * @return Résultat de la recherche de préférence
   */
  public static int getPrefColor(Context pContext, int pKey, int pIdDefaultColor)
  {
    SharedPreferences lSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
    int lprefColor = lSharedPreferences.getInt(pContext.getResources().getString(pKey), 0);

    if (lprefColor == 0)
    {
      return pContext.getResources().getColor(pIdDefaultColor);
    }
    else
    {
      String lHexColor = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(lprefColor)));
      return Color.parseColor(lHexColor);
    }
  }

  /**
   * <P>
   * DESCRIPTION : Charge l'attribut de ressource demandé
   * </P>
   * <P>
   * </P>
   * 
   * @param pContext : Context de l'application
   * @param pTheme : Style du theme que l'on veut charger (ex : R.attr.)
   * @param pAttribut : Identifiant (color.xml) qui a été retourné par le style choisi
   * @return int du color.xml
   */
  public static int getAttrForTheme(Context pContext, int pTheme, int pAttribut)
  {
    TypedArray lArray = pContext.getTheme().obtainStyledAttributes(pTheme, new int[] { pAttribut });
    int attributeResourceId = lArray.getResourceId(0, 0);
    lArray.recycle();
    return pContext.getResources().getColor(attributeResourceId);
  }

  /**
   * <P>
   * DESCRIPTION : modifier le theme de l'application (application@theme)
   * </P>
   * <P>
   * </P>
   * 
   * @param pContext : Context de l'application
   * @param pTheme : Style du theme que l'on veut charger (ex : R.Attr.)
   * @param pAttribut : Identifiant (color.xml) qui a été retourné par le style choisi
   * @return
   */
  public static int getDrawableForTheme(Context pContext, int pTheme, int pAttribut)
  {
    TypedArray lArray = pContext.getTheme().obtainStyledAttributes(pTheme, new int[] { pAttribut });
    int attributeResourceId = lArray.getResourceId(0, 0);
    lArray.recycle();
    return attributeResourceId;
  }

  /**
   * <P>
   * DESCRIPTION : effectue un test de connexion Wifi ou 3 ou
   * </P>
   * <P>
   * NE REMPLACE PAS UN TEST D'ACCES INTERNET
   * </P>
   * 
   * @param pContext : Context de l'application
   * @return boolean : True si connexion ok
   */
  public static boolean isConnectedToNetwortk(Context pContext)
  {
    ConnectivityManager lConnectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo lNetworkInfo = lConnectivityManager.getActiveNetworkInfo();
    return (lNetworkInfo != null && lNetworkInfo.isAvailable() && lNetworkInfo.isConnected()) ? true : false;
  }

  // XOL = Accès JAVA
  public static boolean isXOLConnexionOK(Context pContext)
  {
    boolean lResult = false;
    // accès ouverture...
    if (isConnectedToNetwortk(pContext))
    {
      my_IsNetworkError = false;

      SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
      lResult = lPrefs.getBoolean(pContext.getResources().getString(R.string.pref_NetWork_XOLAcces_Key), true);
    }
    else
    {
      my_IsNetworkError = true;
    }

    return lResult;
  }

  /**
   * <P>
   * DESCRIPTION : Test la connexion au réseau POP et SMTP
   * </P>
   * 
   * @param pContext : Context de l'application
   * @return boolean : True si connexion ok
   */
  public static boolean isMailConnexionOK(Context pContext)
  {
    boolean lResult = false;
    // accès smtp?
    if (isConnectedToNetwortk(pContext))
    {
      my_IsNetworkError = false;

      SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
      lResult = lPrefs.getBoolean(pContext.getResources().getString(R.string.pref_NetWork_MailSendAcces_Key), true);
    }
    else
    {
      my_IsNetworkError = true;
    }

    return lResult;
  }

  /**
   * <P>
   * DESCRIPTION : Test la connexion à internet
   * </P>
   * 
   * @param pContext : Context de l'application
   * @return boolean : True si connexion ok
   */
  public static boolean isInternetConnexionOK(Context pContext)
  {
    boolean lResult = false;

    // accès internet
    if (isConnectedToNetwortk(pContext))
    {
      my_IsNetworkError = false;
      SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
      lResult = lPrefs.getBoolean(pContext.getResources().getString(R.string.pref_NetWork_InternetAcces_Key), true);
    }
    else
    {
      my_IsNetworkError = true;
    }
    return lResult;
  }

  /**
   * <P>
   * DESCRIPTION : Test la connexion a internet ou non
   * </P>
   * 
   * @return true si oui et false si non
   */
  public static boolean isConnectedToInternet(Context pContext)
  {
    boolean lResult = false;

    if (isConnectedToNetwortk(pContext))
    {
      SharedPreferences lSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
      final int lTimeOut = Integer.parseInt(lSharedPreferences.getString(pContext.getResources().getString(
          R.string.pref_TimeOut_TestInternet), pContext.getResources().getString(R.string.pref_TimeOut_TestInternet_DefaultValue)));
      Thread lThread = new Thread()
      {
        @Override
        public void run()
        {
          try
          {
            HttpURLConnection urlc;
            urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(500);
            urlc.connect();
            if (urlc.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
              Thread.sleep(lTimeOut + 500);
            }
            urlc.disconnect();
          }
          catch (IOException e)
          {
            Utils.printStackTrace(e);
            // Like a refused answer, an unreachable host keeps the thread past the timeout.
            SystemClock.sleep(lTimeOut + 500);
          }
          catch (InterruptedException e)
          {
            Utils.printStackTrace(e);
          }
        }
      };
      lThread.start();

      long lStartMillisecond = SystemClock.elapsedRealtime();
      while (lThread.getState() != Thread.State.TERMINATED)
      {
        if (SystemClock.elapsedRealtime() - lStartMillisecond >= lTimeOut)
          break;
      }

      if (lThread.getState() == Thread.State.TERMINATED)
      {
        lResult = true;
      }
    }

    return lResult;
  }

  /**
   * <P>
   * DESCRIPTION : Test la connexion GPS ou non
   * </P>
   * 
   * @param pContext
   * @return boolean: true si GPS est actif et false si inactif
   */
  public static boolean isGPSActivated(Context pContext)
  {
    LocationManager lManager= (LocationManager)pContext.getSystemService(Context.LOCATION_SERVICE);

    return lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * <P>
   * DESCRIPTION : Test la connexion Bluetooth ou non
   * </P>
   * 
   * @param pContext
   * @return boolean: true si Bluetooth actif et false si inactif
   */
  public static boolean isBlueToothActivated(Context pContext)
  {
    BluetoothAdapter lBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // Device does not support Bluetooth
    return (lBluetoothAdapter == null) ? false : lBluetoothAdapter.isEnabled();
  }

  /**
   * <P>
   * DESCRIPTION : Test si le device a une puce GPS ou non
   * </P>
   * 
   * @param pContext
   * @return boolean: true si le device a une puce GPS et false sinon
   */
  public static boolean isGPSSensorFound(Context pContext)
  {

    PackageManager pm = pContext.getPackageManager();
    return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
  }

  /**
   * <P>
   * DESCRIPTION : Permet de récupérer la date de création d'un fichier
   * </P>
   * 
   * @param pCompleteFilePath : Chemin complet du fichier
   * @return
   */
  @SuppressLint("SimpleDateFormat")
  public static String getFileCreationDate(String pCompleteFilePath)
  {
    SimpleDateFormat lDateFormat = new SimpleDateFormat(ContextLGI.getInstance().myDisplayFormatDateForJava + " HH:mm:ss");

    File file = new File(pCompleteFilePath);
    Date lLastModDate = new Date(file.lastModified());

    return lDateFormat.format(lLastModDate);
  }

  public static boolean isValidEmailAddress(String pAddress)
  {
    if (pAddress == null)
      return false;
    else
      return Patterns.EMAIL_ADDRESS.matcher(pAddress).matches();
  }
  
  public static boolean isValidIPAddress(Context pContext,String pIPAddress){
    if (pIPAddress == null)
      return false;
    else
      return Patterns.IP_ADDRESS.matcher(pIPAddress).matches();
  }

  /**
   * <P>
   * DESCRIPTION : recupere la liste des colonnes de la datatable "tableName"
   * </P>
   * 
   * @param pDB : SqliteDatabase
   * @param pTableName : table cible
   * @return Liste des colonnes
   */
  public static List<String> getTableColumns(SQLiteDatabase pDB, String pTableName)
  {
    String lSQL = "pragma table_info('" + StringUtils.replace(pTableName, "'", "''") + "');";
    Cursor lCursorColumns = pDB.rawQuery(lSQL, null);

    String[] lListOfColumns = new String[lCursorColumns.getCount()];

    int lIndex = 0;
    while (lCursorColumns.moveToNext())
    {
      String lColumnName = lCursorColumns.getString(lCursorColumns.getColumnIndex("name"));
      lListOfColumns[lIndex++] = lColumnName;
    }
    lCursorColumns.close();
    return Arrays.asList(lListOfColumns);
  }


  public static float getServerVersion(String pPath, String pFileName){
    String lFileName = pPath + "/" + pFileName;
    File lFile = new File(lFileName);
    StringBuilder lContent = new StringBuilder();
    try
    {
      // Open the file
      FileInputStream lFileInputStream = new FileInputStream(lFile);
      // Use the Windows-1252 charset to make sure the characters displayed correctly
      Charset lCharset = Charset.forName("windows-1252");
      InputStreamReader streamReader = new InputStreamReader(lFileInputStream, lCharset);
      BufferedReader buffer = new BufferedReader(streamReader);

      String line = buffer.readLine();

      if (line != null)
      {
        lContent.append(line);
      }


      buffer.close();
    }
    catch (IOException x)
    {
      Utils.printStackTrace(x);
    }

    // A missing or empty version file gives version 0.
    return lContent.length() == 0 ? 0 : Float.parseFloat(lContent.toString());
  }

  public static String getServerExportedDataDate(String pPath, String pFileName){

    String lFileName = pPath + "/" + pFileName;

    File lFile = new File(lFileName);
    StringBuilder lContent = new StringBuilder();

    try
    {
      // Open the file
      FileInputStream lFileInputStream = new FileInputStream(lFile);
      // Use the Windows-1252 charset to make sure the characters displayed correctly
      Charset lCharset = Charset.forName("windows-1252");
      InputStreamReader streamReader = new InputStreamReader(lFileInputStream, lCharset);
      BufferedReader buffer = new BufferedReader(streamReader);

      String line;
      int i=0;
      while ((line = buffer.readLine()) != null)
      {
        if (i == 1)
        {
          lContent.append(line);

        }
        i++;
      }

      buffer.close();
    }
    catch (IOException x)
    {
      Utils.printStackTrace(x);
    }

    return lContent.toString();
  }

  public static String getServerExportedDataFileNameInterfaceND2(String pPath, String pFileName){

    String lFileName = pPath + "/" + pFileName;

    File lFile = new File(lFileName);
    StringBuilder lContent = new StringBuilder();

    try
    {
      // Open the file
      FileInputStream lFileInputStream = new FileInputStream(lFile);
      // Use the Windows-1252 charset to make sure the characters displayed correctly
      Charset lCharset = Charset.forName("windows-1252");
      InputStreamReader streamReader = new InputStreamReader(lFileInputStream, lCharset);
      BufferedReader buffer = new BufferedReader(streamReader);

      String line;
      int i=0;
      while ((line = buffer.readLine()) != null)
      {
        if (i == 2)
        {
          lContent.append(line);



        }
        i++;
      }


      buffer.close();
    }
    catch (IOException x)
    {
      Utils.printStackTrace(x);
    }

    return lContent.toString();
  }


  /**
   * <P>
   * DESCRIPTION : Method to extract from Exception his real message
   * </P>
   * 
   * @param pEx : Exception
   * @return String : Exception's message
   */
  public static String getExceptionMessage(Throwable pEx)
  {

    return (pEx.getMessage() != null) ? pEx.getMessage() : pEx.toString();
  }

  /**
   * <P>
   * DESCRIPTION : get Drawable from the image at the given URL
   * </P>
   * 
   * @param pContext
   * @param pURL
   * @return Drawable
   */
  public static Drawable getDrwableFromURL(Context pContext, String pURL)
  {
    Bitmap bitmap = null;
    try
    {
      InputStream in = new java.net.URL(pURL).openStream();
      bitmap = BitmapFactory.decodeStream(in);
      in.close();
    }
    catch (IOException e)
    {
      Utils.printStackTrace(e);
    }

    return new BitmapDrawable(pContext.getResources(), bitmap);
  }

  /**
   * <P>
   * DESCRIPTION : Vide les tables données dans une transaction
   * </P>
   * 
   * @param pDataBase
   * @param pListOfTablesToEmpty
   */
  public static void emptyTables(SQLiteDatabase pDataBase, String[] pListOfTablesToEmpty)
  {
    pDataBase.beginTransaction();
    try{
      for (String lTable : pListOfTablesToEmpty)
        pDataBase.delete(lTable,null,null);
      pDataBase.setTransactionSuccessful();
    }finally{
      pDataBase.endTransaction();
    }
  }



  /**
   * <P>
   * DESCRIPTION : Concatenation de 2 tableaux
   * </P>
   * 
   * @param pA : String[]
   * @param pB : String[]
   * @return String[A, B]
   */
  public static String[] concat(String[] pA, String[] pB)
  {
    int lengthA = pA.length;
    int lengthB = pB.length;

    String[] lC = new String[lengthA + lengthB];
    System.arraycopy(pA, 0, lC, 0, lengthA);
    System.arraycopy(pB, 0, lC, lengthA, lengthB);

    return lC;
  }

  /**
   * <P>
   * DESCRIPTION : get Current system date
   * </P>
   * 
   * @return String : Date like dd/MM/yyyy or MM/dd/yyyy in function of ContextLGI.myDisplayFormatDateForJava
   */
  @SuppressLint("SimpleDateFormat")
  public static String getCurrentDate()
  {

    Calendar lCalendar = Calendar.getInstance();
    SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat(ContextLGI.getInstance().myDisplayFormatDateForJava);
    return lSimpleDateFormat.format(lCalendar.getTime());
  }

  /**
   * <P>
   * DESCRIPTION : Return last day for month
   * </P>
   * 
   * @param pDate : String the date to evaluate
   * @param pDateFormat : SimpleDateFormat of pDate
   * @return null or new date with the same month but the last day
   */
  @SuppressLint("SimpleDateFormat")
  public static String lastDayOfMonth(String pDate, SimpleDateFormat pDateFormat)
  {
    if ((pDate != null) && (pDateFormat != null))
    {
      try
      {
        Date convertedDate = pDateFormat.parse(pDate);
        Calendar lCalaendar = Calendar.getInstance();
        lCalaendar.setTime(convertedDate);
        lCalaendar.set(Calendar.DAY_OF_MONTH, lCalaendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        pDate = pDateFormat.format(lCalaendar.getTime());
      }
      catch (ParseException e)
      {
        Utils.printStackTrace(e);

      }
    }
    else
    {
      pDate = null;
    }
    return pDate;
  }


  /**
   * <P>
   * DESCRIPTION : 
   * </P>
   * 
   * @return Current date & time
   */
  @SuppressLint("SimpleDateFormat")
  public static String getCurrentDateTime()
  {

    Calendar lCalendar = Calendar.getInstance();
    SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat(ContextLGI.getInstance().myDisplayFormatDateTimeForJava);
    return lSimpleDateFormat.format(lCalendar.getTime());
  }


  
  /**
   * <P>
   * DESCRIPTION : 
   * </P>
   * 
   * @return
   */
  public static String getCurrentDateTimeSqliteFormat()
  {

    Calendar lCalendar = Calendar.getInstance();
    SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat(Utils.FORMAT_DATETIME_INTERNE_SQLITE);
    return lSimpleDateFormat.format(lCalendar.getTime());
  }
  
  
  /**
   * <P>
   * DESCRIPTION : 
   * </P>
   * 
   * @return
   */
  public static String getCurrentDateSqliteFormat()
  {

    Calendar lCalendar = Calendar.getInstance();
    SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat(Utils.FORMAT_DATE_INTERNE_SQLITE);
    return lSimpleDateFormat.format(lCalendar.getTime());
  }

  /**
   * <P>
   * DESCRIPTION : converty HEXA String to BitMap
   * </P>
   * 
   * @param pHex
   * @return
   */
  public static Bitmap getBitMapfromHex(String pHex)
  {
    int len = pHex.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2)
    {
      data[i / 2] = (byte) ((Character.digit(pHex.charAt(i), 16) << 4) + Character.digit(pHex.charAt(i + 1), 16));
    }
    return BitmapFactory.decodeByteArray(data, 0, data.length);
  }

  /**
   * <P>
   * DESCRIPTION : Return Application version
   * </P>
   * 
   * @param pContext
   * @return Application version
   */
  public static String getApplicationVersionName(Context pContext)
  {
    String version = "0";
    try
    {
      PackageInfo lPackageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
      version = lPackageInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Utils.printStackTrace(e);
    }
    return version;
  }

  /**
   * <P>
   * DESCRIPTION : Return Application version
   * </P>
   * 
   * @param pContext
   * @return Application version code -> ex 3
   */
  public static int getApplicationVersionCode(Context pContext)
  {
    int version = 0;
    try
    {
      PackageInfo lPackageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
      version = lPackageInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Utils.printStackTrace(e);
    }
    return version;
  }

  /**
   * <P>
   * DESCRIPTION : cherche le nom du premier compte de Gmail configuré
   * </P>
   * 
   * @param pContext
   * @return String : le nom du compte ou "" si aucun compte
   */
  public static String getConfiguredGmailAccount(Context pContext)
  {
    String lName = "";
    AccountManager manager = AccountManager.get(pContext);
    if (manager != null)
    {
      Account[] accounts = manager.getAccountsByType("com.google");

      if (accounts != null && accounts.length > 0)
      {
        lName = accounts[0].name;
      }
    }
    return lName;
  }

  /**
   * <P>
   * DESCRIPTION : get Date object from date format Sqlite (could contain 00:00:00)
   * </P>
   * 
   * @param pContext
   * @param pSqliteDate
   * @return Date
   */
  public static Date getDateFromSqliteDateFormat(Context pContext, String pSqliteDate)
  {
    SimpleDateFormat lDateFormatSqlIte;
    if (pSqliteDate.contains("T"))
      lDateFormatSqlIte = new SimpleDateFormat(Utils.FORMAT_DATETIME_INTERNE_SQLITE);
    else
      lDateFormatSqlIte = new SimpleDateFormat(Utils.FORMAT_DATE_INTERNE_SQLITE);

    Date date;
    try
    {
      date = lDateFormatSqlIte.parse(pSqliteDate);
    }
    catch (ParseException e)
    {
      Utils.printStackTrace(e);
      if (pContext != null && Looper.myLooper() == Looper.getMainLooper())
        DialogUtils.ShowMessage(pContext.getString(R.string.Title_CustomError), e.getMessage(), pContext);
      date = new Date(0);
    }

    return date;
  }

  /**
   * <P>
   * DESCRIPTION : 	ouvrir un Dialog pour selectionner l'application qui permet d'ouverire l'document
   * </P>
   * 
   * @param pContext
   * @param pPath : Chemin d'une choisir
   */
  public static void openFileChooser(Context pContext, String pPath)
  {
    File file = new File(pPath);

    Intent intent = new Intent();
    intent.setAction(android.content.Intent.ACTION_VIEW);
    Uri data = FileUtils.getUri(pContext, file);
                MimeTypeMap map = MimeTypeMap.getSingleton();
                String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(file.getName()).replace("%20", ""));
                String type = map.getMimeTypeFromExtension(ext);
              
                try {
                        intent.setDataAndType(data, type);
                        pContext.startActivity(intent);
                } catch (Exception e) {
                        Toast.makeText(pContext, pContext.getResources().getString(R.string.Msg_ApplicationNotFound), Toast.LENGTH_LONG).show();
                } 
    
  }

  /**
   * <P>
   * DESCRIPTION : 
   * </P>
   * 
   * @param pContext
   * @param pNumberPhone : donner le numero de téléphone
   */
  public static void dialContactPhone(Context pContext, String pNumberPhone)
  {
    pContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", pNumberPhone, null)));
  }

  /**
   * <P>
   * DESCRIPTION : méthode d'envoie d'un Mail
   * </P>
   * 
   * @param pContext
   * @param pEmail : indique l'e-mail pour connexion
   */
  public static void sendEmail(Context pContext, String pEmail)
  {
    final Intent lIntent = new Intent(android.content.Intent.ACTION_SENDTO);
    lIntent.setType("text/html");
    lIntent.setData(Uri.parse("mailto:" + pEmail));

    pContext.startActivity(Intent.createChooser(lIntent, pContext.getString(R.string.EmailSendTitle)));
  }

  /**
   * <P>
   * DESCRIPTION : Pour recuperer le type Mime depuis un extension de fichier
   * </P>
   * 
   * @param pPath : chemin du fichier
   * @return Mime ou null
   */
  @SuppressLint("DefaultLocale") 
  public static String getMimeType(String pPath)
  {
    File f =  new File(pPath);
    String type = null;
    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(f.getName()).replace("%20", "")).toLowerCase();
    
    if (extension != null)
    {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      type = mime.getMimeTypeFromExtension(extension);
    }

    return type;
  }

  /**
   * <P>
   * DESCRIPTION : renvoie le chemin d'acces du thumbnail
   * </P>
   * 
   * @param pContext
   * @param pCompletePath : (nom du chemin d'acces + nom de l'image) ex de formatage demandé : chemin d'acces complet ->
   *        \IncidentPicture\TestPicture.jpg ou ->/chemin sur le sdcard/IncidentPicture\TestPicture.jpg
   * @return Le chemin du thumbnail, sinon celui de l'image, ou null
   */
  public static String getImageThumbPath(Context pContext, String pCompletePath)
  {
    String lThumbImagePath = null;

    if (pCompletePath == null || pCompletePath.equals(""))
    {
      lThumbImagePath = null;
    }
    else
    {
      String lPath = pCompletePath.replace('\\', '/');

      File lFilePath = new File(lPath);

      if (lFilePath.exists())
      {
        try
        {
          // récupère le nom du préfixe du thumbnail de fichier
          String lThumbFileName = pContext.getResources().getString(R.string.Thumbnail_Prefix) + lFilePath.getName();

          // creer l'adresse d'accès complet du thumbnail
          lThumbImagePath = lFilePath.getParent() + "/" + lThumbFileName;

          // verifie si le thumbnail de l'image existe
          File lFile = new File(lThumbImagePath);
          if (!lFile.exists())
          {
            // si non prendre le chemin de l'image orginal
            lThumbImagePath = lPath;
          }
        }
        catch (IllegalArgumentException e)
        {
          Loge("IllegalArgumentException ", "" + e);
        }
      }
    }
    return lThumbImagePath;
  }

  /**
   * <P>
   * DESCRIPTION : Formate une chaine
   * </P>
   * 
   * @param login
   * @param pass
   * @return
   */
  public static String getAuthB64(String login, String pass)
  {
    String source = login + ":" + pass;
    return "Basic " + Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
  }

  /**
   * <P>
   * DESCRIPTION : Retourne une image mise à l'échelle donnée
   * </P>
   * <P>
   * Dans le cadre d'un affichage, déconseillé d'utiliser cette méthode
   * </P>
   * 
   * @param pBitmapToResize
   * @param pScale
   * @return Retour bitmap mis à l'échelle
   */
  public static Bitmap getResizedBitmapWithScale(Bitmap pBitmapToResize, int pScale)
  {
    Bitmap lScaledBitmap;
    if (pScale != 0)
    {
      int lWidth = pBitmapToResize.getWidth();
      int lHeight = pBitmapToResize.getHeight();
      int lScaledWidth = lWidth / pScale;
      int lScaledHeight = lHeight / pScale;

      // RESIZE THE BIT MAP
      lScaledBitmap = Bitmap.createScaledBitmap(pBitmapToResize, lScaledWidth, lScaledHeight, false);
    }
    else
    {
      lScaledBitmap = pBitmapToResize;
    }
    return lScaledBitmap;
  }

  /**
   * <P>
   * DESCRIPTION : Stocke une image mise à une echelle donnée
   * </P>
   * <P>
   * une m√©thode utilisant setReqWidth setReqHeight serait m√©rit√©e
   * </P>
   * 
   * @param pPathImageToScale : Chemin de l'image
   * @param pPathDirScaledImage : Chemin de stockage de la nouvelle image
   * @param pScaledImageName : Nom de la future image
   * @param pScale : Echelle souhaitée
   * @param pQuality : Qualité de l'image
   */
  public static void storeResizedImageWithScale(String pPathImageToScale, String pPathDirScaledImage, String pScaledImageName, int pScale, int pQuality)
  {
    if (pScale == 1)
    {
      File lSrc = new File(pPathImageToScale);
      File lDst = new File(pPathDirScaledImage + pScaledImageName + ".jpg");
      FileUtils.copyFile(lSrc, lDst);
    }
    else
    {
      Bitmap lScaledBitmap = getBitmapScale(pPathImageToScale, pScale);
      if (lScaledBitmap != null)
      {
        Utils.storeBitmapInSdCard(lScaledBitmap, pPathDirScaledImage, pScaledImageName, true, pQuality);
        // Liberation de la memoire
        lScaledBitmap.recycle();
        System.gc();
      }
    }

  }

  public static Bitmap getBitmapScale(String pPathImageToScale, int pScale)
  {
    BitmapFactory.Options lOptions = new BitmapFactory.Options();
    lOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(pPathImageToScale, lOptions);
    lOptions.inSampleSize = pScale;// option d‰chelle pour manipulations futures de stockage
    // automatique de l'image
    lOptions.inJustDecodeBounds = false;
    Bitmap lScaledBitmap = BitmapFactory.decodeFile(pPathImageToScale, lOptions);//do not omit! Scales
    return lScaledBitmap;
  }

  /**
   * <P>
   * DESCRIPTION : Calcule le ratio a apporter à l'image pour atteindre les dimensions souhaitées
   * </P>
   * <P>
   * Rapport de w/h à indiquer, la réduction se fera une fois l'image en memoire
   * </P>
   * 
   * @param pOptions : Options de reduction de la BitmapFactory
   * @param pReqWidth : Longueur souhaitée
   * @param pReqHeight : Hauteur souhaitée
   * @return Reduction souhaitée
   */
  private static int calculateInSampleSize(BitmapFactory.Options pOptions, int pReqWidth, int pReqHeight)
  {
    // Raw height and width of image
    final int lHeight = pOptions.outHeight;
    final int lWidth = pOptions.outWidth;
    int lInSampleSize = 1;
    if (lHeight > pReqHeight || lWidth > pReqWidth)
    {
      int lHeightRatio = lHeight / pReqHeight;
      int lWidthRatio = lWidth / pReqWidth;
      if (lHeightRatio < lWidthRatio)
        lInSampleSize = lHeightRatio;
      else
        lInSampleSize = lWidthRatio;
    }
    // Rajout de 1 pour emp√™cher la demande d'un ratio de 1.75 qui va √™tre arrondie au chiffre sup unit√©
    // C√† d 2 qui replacera notre ratio d'invariant en ratio de r√©duction (Ici 2 veut dire r√©duire par 2
    // et pas invariant comme espr√©)
    // Si pas pris en compte pourra √©ventuellement produire des fichiers plus lourd que l'original
    lInSampleSize++;
    return lInSampleSize;
  }

  /**
   * <P>
   * DESCRIPTION : Charge une Bitmap puis utilise celui-ci pour redimensionner la version modifiée
   * </P>
   * 
   * @param pPathImageToScale : Chemin de l'image
   * @param pReqWidth : Longueur de l'image voulutte
   * @param pReqHeight : Hauteur Demandée
   * @return
   */
  private static Bitmap decodeSampledBitmapFromPath(String pPathImageToScale, int pReqWidth, int pReqHeight)
  {
    // Param dimensions puis reduction
    final BitmapFactory.Options lOptions = new BitmapFactory.Options();
    lOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(pPathImageToScale, lOptions);
    lOptions.inSampleSize = calculateInSampleSize(lOptions, pReqWidth, pReqHeight);
    lOptions.inJustDecodeBounds = false;

    return BitmapFactory.decodeFile(pPathImageToScale, lOptions);
  }

  /**
   * <P>
   * DESCRIPTION : Stocke une image selon les hauteur et longueurs donnÃ©es
   * </P>
   * <P>
   * Permet une meilleurs gestion du stockage mais nÃ©cessite une instanciation du bitmap de l'original, ce n'est donc
   * pas la meilleurs solution pour ne pas manger de mÃ©moire
   * </P>
   * 
   * @param pPathImageToScale
   * @param pPathDirScaledImage
   * @param pScaledImageName
   * @param pReqWidth : Longueur souhaitÃ©e
   * @param pReqHeight : Hauteur souhaitÃ©e
   */
  public static void storeResizedImageReqHightWidth(String pPathImageToScale, String pPathDirScaledImage, String pScaledImageName, int pReqWidth, int pReqHeight)
  {
    Bitmap lScaledBitmap = decodeSampledBitmapFromPath(pPathImageToScale, pReqWidth, pReqHeight);
    Utils.storeBitmapInSdCard(lScaledBitmap, pPathDirScaledImage, pScaledImageName, true);
    if (lScaledBitmap != null)
      lScaledBitmap.recycle();
  }

  /**
   * <P>
   * DESCRIPTION : Renvoie l'identifiant unique du devices
   * </P>
   * 
   * @param pContext
   * @return
   */
  public static String getDevicesUniqueID(Context pContext)
  
  {
    String lDeviceID = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (lDeviceID == null || lDeviceID.equals(""))
      lDeviceID = "Unknown"; // for old devices erwise it crash with sqllite bind null
    return lDeviceID;
  }

  /**
   * <P>
   * DESCRIPTION : retourne le jour de la semaine suivi de l'heure HH:mm
   * </P>
   * 
   * @param pDate
   * @return
   */
  public static String getTimeString(Date pDate)
  {
    DateFormatSymbols dfs = new DateFormatSymbols();
    String[] days = dfs.getWeekdays();
    Calendar lCalendar = Calendar.getInstance();
    lCalendar.setTime(pDate);
    int dayOfWeek = lCalendar.get(Calendar.DAY_OF_WEEK);
    SimpleDateFormat localDateFormat = new SimpleDateFormat("HH:mm");
    String time = localDateFormat.format(pDate);

    return days[dayOfWeek] + " " + time;
  }

  /**
   * <P>
   * DESCRIPTION : retourne une date lisible Jour mois année
   * </P>
   * <P>
   * 
   * @param pDate
   * @return
   */
  public static String getDateString(Date pDate)
  {
    DateFormatSymbols dfs = new DateFormatSymbols();
    String[] months = dfs.getMonths();
    Calendar lCalendar = Calendar.getInstance(Locale.getDefault());
    lCalendar.setTime(pDate);

    StringBuilder lDateString = new StringBuilder();
    lDateString.append(lCalendar.get(Calendar.DATE)).append(" ").append(months[lCalendar.get(Calendar.MONTH)]).append(" ")
        .append(lCalendar.get(Calendar.YEAR));

    return lDateString.toString();
  }

  /**
   * <P>
   * DESCRIPTION : Décompose une date format string dd/mm/yyyy ou mm/dd/yyyy en un tableau [jour, mois, année] sous
   * format entier
   * </P>
   * 
   * @param pDate
   * @return Le jour, le mois et l'annee encode en entier dans un tableau
   */
  public static int[] getDayMonthYear(String pDate)
  {
    Calendar lCalendar = Calendar.getInstance(Locale.getDefault());
    try
    {
      lCalendar.setTime(new SimpleDateFormat(ContextLGI.getInstance().myDisplayFormatDateForJava, Locale.getDefault()).parse(pDate));
    }
    catch (ParseException e)
    {
      Utils.printStackTrace(e);
    }
    return new int[] { lCalendar.get(Calendar.DATE), (lCalendar.get(Calendar.MONTH) + 1), lCalendar.get(Calendar.YEAR) };
  }

  /**
   * <P>
   * DESCRIPTION : renvoie le jour le mois et l'année actuelle
   * </P>
   * 
   * @return le jour, le mois et l'année
   */
  public static int[] getCurrentDayMonthYear()
  {
    Calendar lCalendar = Calendar.getInstance();

    int lDay = lCalendar.get(Calendar.DAY_OF_MONTH);
    int lMonth = lCalendar.get(Calendar.MONTH) + 1;
    int lYear = lCalendar.get(Calendar.YEAR);

    return new int[] { lDay, lMonth, lYear };
  }

  /********************************************************************/
  /************* GESTION DES LOGS & STACK TRACE ***********************/
  /********************************************************************/
  public static void printStackTrace(Throwable pThrowable)
  {
    if (BuildConfig.DEBUG)
    {
      pThrowable.printStackTrace();
    }
  }

  public static void printStackTrace()
  {
    if (BuildConfig.DEBUG)
    {
      Throwable lThrowable = new Throwable();
      lThrowable.fillInStackTrace();
      lThrowable.printStackTrace();
    }
  }

  public static void printError(String pMsg)
  {
    if (BuildConfig.DEBUG)
    {
      StringBuilder lMsgFull = new StringBuilder().append("ERREUR: ").append(pMsg);
      Utils.Loge("", lMsgFull.toString());
    }
  }

  public static void Loge(String pTag, String pMsg)
  {
    if (BuildConfig.DEBUG)
    {
      Log.e(pTag, pMsg);
    }
  }

  public static void Loge(String pTag, String pMsg, Throwable pTr)
  {
    if (BuildConfig.DEBUG)
    {
      Log.e(pTag, pMsg, pTr);
    }
  }

  public static void Logi(String pTag, String pMsg)
  {
    if (BuildConfig.DEBUG)
    {
      Log.i(pTag, pMsg);
    }
  }

  public static void Logi(String pTag, String pMsg, Throwable pTr)
  {
    if (BuildConfig.DEBUG)
    {
      Log.i(pTag, pMsg, pTr);
    }
  }


  // TRANSITIONS

  public static void startTransition(Context pContext)
  {
    if (pContext instanceof Activity)
    {
      ((Activity) pContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
  }

  public static void startTransitionBack(Context pContext)
  {
    if (pContext instanceof Activity)
    {
      ((Activity) pContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  }

  public static void backToHome(Context pContext)
  {
    if (pContext instanceof Activity)
    {
      NavUtils.navigateUpFromSameTask((Activity) pContext);
      ((Activity) pContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  }

  /**
   * <P>
   * DESCRIPTION : Retourne la version affichée dans le manifest
   * </P>
   * 
   * @return
   */
  public static String getVersionName(Context pContext)
  {
    String lVersion = "";
    try
    {
      PackageInfo lManifestInfo = pContext.getPackageManager()
          .getPackageInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
      lVersion = lManifestInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Utils.printStackTrace(e);
    }
    return lVersion;
  }

  public static String getDeviceName()
  {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer))
    {
      return capitalize(model);
    }
    else
    {
      return capitalize(manufacturer) + " " + model;
    }
  }

  private static String capitalize(String s)
  {
    if (s == null || s.length() == 0)
    {
      return "";
    }
    char first = s.charAt(0);
    if (Character.isUpperCase(first))
    {
      return s;
    }
    else
    {
      return Character.toUpperCase(first) + s.substring(1);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  public static int getScreenHeight(Activity pActivity)
  {
      Display display = pActivity.getWindowManager().getDefaultDisplay();

      Point size = new Point();
      display.getSize(size);

      return size.y;
  }

  public static void setOrientationConfig(Activity pActivity)
  {
    if (Device.isTablet(pActivity))
    {
      Device.setOrientationHorizontal(pActivity);
    }
    else
    {
      Device.setOrientationVertical(pActivity);
    }
  }

  /**
   * <P>
   * DESCRIPTION : Verify if param is numeric
   * </P>
   * 
   * @param pStr
   * @return
   */
  public static boolean isNumeric(CharSequence pStr)
  {
    return pStr.toString().matches("-?\\d+(\\.\\d+)?"); // match a number with
                                                      // optional '-' and
                                                      // decimal.
  }

  /**
   * <P>
   * DESCRIPTION : 
   * </P>
   * 
   * @param throwable
   * @return
   */
  public static String getStackTrace(Throwable throwable)
  {
    Writer result = new StringWriter();
    PrintWriter printWriter = new PrintWriter(result);
    throwable.printStackTrace(printWriter);
    String lStackTrace = result.toString();

    printWriter.close();
    return lStackTrace;
  }



  /**
   * <P>
   * DESCRIPTION : Active ou non le bluetooth selon le parametre
   * </P>
   * 
   * @param enable
   * @return boolean : True si modification possible
   */
  public static boolean setBluetooth(boolean enable)
  {
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    boolean isEnabled = bluetoothAdapter.isEnabled();
    if (enable && !isEnabled)
    {
      return bluetoothAdapter.enable();
    }
    else if (!enable && isEnabled)
    {
      return bluetoothAdapter.disable();
    }
    else
    {
      return true;
    }

  }

  /**
   * <P>
   * DESCRIPTION : 
   * </P>
   * 
   * @param pPassword
   * @return
   */
  public static String transformPwd(String pPassword)
  {
    String lCodePwd = "";
    int lCoef = 0;
    String lSource = pPassword + pPassword + "ABCDEFGH";

    for (int i = 0; i < lSource.length(); i++)
    {
      lCoef = lCoef + lSource.charAt(i);
    }

    for (int i = 1; i <= 8; i++)
    {
      if ((i % 2) == 0)
        lCodePwd = String.valueOf(lCoef) + lCodePwd + String.valueOf((int) lSource.charAt(i - 1));
      else
        lCodePwd = lCodePwd + String.valueOf((int) lSource.charAt(i - 1)) + String.valueOf(lCoef);
    }
    lCodePwd = lCodePwd.substring(0, 20);
    return lCodePwd;
  }

  /**
   * <P>
   * DESCRIPTION : retaille une image en fonction d'une nouvelle longueur
   * </P>
   * 
   * @param pContext : Context de l'application
   * @param pOrginalPic : Le drawable à retailler
   * @param pNewHeight : hauteur souhaité
   * @return Le bitmap restaille
   */
  public static Drawable getResizedBitmap(Context pContext, Drawable pOrginalPic, int pNewHeight)
  {
    Drawable lResult = null;
    if (pOrginalPic != null)
    {
      Bitmap lBitmap = ((BitmapDrawable) pOrginalPic).getBitmap();

      int lWidth = lBitmap.getWidth();
      int lHeight = lBitmap.getHeight();

      float lRatio = (float) lHeight / lWidth;
      float lScaleHeight = pNewHeight;
      float lScaleWidth = lScaleHeight / lRatio;

      Matrix lMatrix = new Matrix();
      lMatrix.postScale(lScaleWidth / lWidth, lScaleHeight / lHeight);

      Bitmap lResizedBitmap = Bitmap.createBitmap(lBitmap, 0, 0, lWidth, lHeight, lMatrix, true);
      lResult = new BitmapDrawable(pContext.getResources(), lResizedBitmap);
    }
    return lResult;
  }


  /**
   * <P>
   * DESCRIPTION : Cree un md5 depuis une valeur initiale
   * </P>
   * <P>
   * </P>
   * 
   * @param pString : valeur initiale
   * @return MD5 de la valeur initiale
   */
  public static String md5(String pString)
  {
    String MD5 = "MD5";
    String lResult;
    StringBuilder lHexString;
    MessageDigest digest;

    try
    {
      digest = java.security.MessageDigest.getInstance(MD5);
      digest.update(pString.getBytes());
      byte[] messageDigest = digest.digest();

      lHexString = new StringBuilder();
      for (byte lByte : messageDigest)
      {
        String lHex =Integer.toHexString(0xFF & lByte);
        while (lHex.length() < 2)
          lHex = "0" + lHex;
        lHexString.append(lHex);
      }
      lResult = lHexString.toString();

    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
      lResult = "";
    }
    return lResult;
  }

  public static boolean isDevPassword(String pPassword)
  {
    String lPwdDev = getDevPassword();
    return lPwdDev.equals(pPassword);
  }

  public static String getDevPassword()
  {
    Calendar lCalendar = Calendar.getInstance();
    int lDay = lCalendar.get(Calendar.DAY_OF_MONTH);
    int lMoth = lCalendar.get(Calendar.MONTH) + 1;
    return "admin" + (lDay + lMoth);
  }

  /**
   * <P>
   * DESCRIPTION : supprimer des caractères interdit dans un nom de fichier sous windows "\", "/", ":", "*", "?", "\"",
   * "<", ">", "|"
   * </P>
   * 
   * @param pFileName
   * @return
   */
  public static String normalizeFileName(String pFileName)
  {
    return StringUtils.replaceEach(pFileName, new String[] { "\\", "/", ":", "*", "?", "\"", "<", ">", "|" },
        new String[] { "", "", "", "", "", "", "", "", "" });
  }

  /**
   * <P>
   * DESCRIPTION : recupere la liste des colonnes de clé primaire de la datatable "tableName"
   * </P>
   * 
   * @param pDB : SqliteDatabase
   * @param pTableName : table cible
   * @return Liste des colonnes de clé primaire
   */
  public static List<String> getTablePrimaryKeyColumns(SQLiteDatabase pDB, String pTableName)
  {
    String lSQL = "pragma table_info('" + StringUtils.replace(pTableName, "'", "''") + "');";
    Cursor lCursorColumns = pDB.rawQuery(lSQL, null);

    List<String> lListOfColumns = new ArrayList<String>();

    while (lCursorColumns.moveToNext())
    {
      String lColumnName = lCursorColumns.getString(lCursorColumns.getColumnIndex("name"));
      int pk = lCursorColumns.getInt(lCursorColumns.getColumnIndex("pk"));
      if(pk>0) lListOfColumns.add(lColumnName);
    }
    lCursorColumns.close();
    return lListOfColumns;
  }
  
  /**
   * 
   * DESCRIPTION : Retourne le numero du mois dsans l'année (janvier = 1)
   * à partir d'un délimiteur de la méthode <code>DatePicker.getMonth()</code> <br/>
   * <P>
   * </P>
   * @param pMonth : résultat de la méthode <code>DatePicker.getMonth()</code>
   * @return <code>int</code> : MoisdanslAnnée
   */
  public static int getMonthNumberByCalendarMonth(int pMonth)
  {
    int lRes = -111111;
    
    switch (pMonth)
    {
    case Calendar.JANUARY:
      lRes=1;
      break;
      
    case Calendar.FEBRUARY:
      lRes=2;
      break;
      
    case Calendar.MARCH:
      lRes=3;
      break;
      
    case Calendar.APRIL:
      lRes=4;
      break;
      
    case Calendar.MAY:
      lRes=5;
      break;
      
    case Calendar.JUNE:
      lRes=6;
      break;
      
    case Calendar.JULY:
      lRes=7;
      break;
      
    case Calendar.AUGUST:
      lRes=8;
      break;
      
    case Calendar.SEPTEMBER:
      lRes=9;
      break;
      
    case Calendar.OCTOBER:
      lRes=10;
      break;
      
    case Calendar.NOVEMBER:
      lRes=11;
      break;
      
    case Calendar.DECEMBER:
      lRes=12;
      break;
      
    default:
      break;
   
    }
  
    return lRes;
  }
  
  /**
   * 
   * DESCRIPTION : Retourne le délimiteur de la méthode <code>DatePicker.getMonth()</code> <br/>
   * à partir du numero du mois dsans l'année (janvier = 1)
   * <P>
   * </P>
   * @param pMonthNumber : Numero du mois (janvier = 1)
   * @return <code>int</code> délimiteur de la méthode <code>DatePicker.getMonth()</code> 
   */
  public static int getCalendarMonthIndexByMonthNumber(int pMonthNumber)
  {
    int lMonth = -111111;
    
    switch (pMonthNumber)
    {
    case 1:
      lMonth = Calendar.JANUARY;
      break;
      
    case 2: 
      lMonth = Calendar.FEBRUARY;
      break;
      
    case 3:
      lMonth = Calendar.MARCH;
      break;
      
    case 4:
      lMonth= Calendar.APRIL;
      break;
      
    case 5:
      lMonth = Calendar.MAY;
      break;
      
    case 6:
      lMonth = Calendar.JUNE;
      break;
      
    case 7:
      lMonth = Calendar.JULY;
      break;
      
    case 8:
      lMonth = Calendar.AUGUST;
      break;
      
    case 9:
      lMonth = Calendar.SEPTEMBER;
      break;
      
    case 10:
      lMonth = Calendar.OCTOBER;
      break;
      
    case 11:
      lMonth = Calendar.NOVEMBER;
      break;
      
    case 12:
      lMonth = Calendar.DECEMBER;
      break;
      
    default :
      break;
    }
    
    return lMonth;
  }
  
  
}
