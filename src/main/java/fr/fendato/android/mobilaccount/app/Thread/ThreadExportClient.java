/*
 * Exports the customer dataset as a CSV file in the export cache folder, zips it, and uploads the
 * zip to a fixed FTP folder, all on a background task that shows a progress message. The steps run
 * in a strict order: FTP parameters are read and checked first, then the CSV is written, then
 * zipped, then sent. The local CSV and zip are deleted only after the upload succeeds. Any failure
 * is caught and becomes the returned message, so an empty result means success.
 */
package fr.fendato.android.mobilaccount.app.Thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import fr.ralrevex.android.fwk.clientdataset.ClientDataSet;
import fr.ralrevex.android.fwk.utilitaires.AsyncTaskAncestor;
import fr.ralrevex.android.fwk.utilitaires.Export;
import fr.ralrevex.android.fwk.utilitaires.FileUtils;
import fr.ralrevex.android.fwk.utilitaires.ManageZipFile;
import fr.ralrevex.android.fwk.utilitaires.Utils;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpParamConnection;
import fr.ralrevex.android.fwk.utilitaires.ftp.FtpUtils;
import fr.fendato.android.mobilaccount.app.R;
import fr.fendato.android.mobilaccount.app.singleton.ContextMA;
import fr.fendato.android.mobilaccount.app.utilitaitres.Utilitaires;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadExportClient extends AsyncTaskAncestor {


    private SharedPreferences _myPrefs;
    private ClientDataSet _myCDS_Customer;
    private Resources _myRes;

    public ThreadExportClient(Context pContext, ClientDataSet pCDS_Customer) {
        super(pContext, DisplayProgresStatus.PROGRESS_ON, R.string.msg_ExportFTP);
        _myCDS_Customer = pCDS_Customer;
        _myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);

    }


    @Override
    @SuppressLint("SimpleDateFormat")
    protected String doInBackground(Object... params) {
        // Stays empty on success; the outer catch replaces it with a prefixed error message.
        String lResult = "";
        ContextMA lContextMA = ContextMA.getInstance(_myContext);
        _myRes = _myContext.getResources();
        String lExportPath = lContextMA.getCachePath_Export(_myContext);

        try {

	        boolean lIsError = false;

	        FtpParamConnection lFtpParam = Utilitaires.getFtpParams(_myContext);
            // Sets the retry count on the FTP parameters before they are checked and used for the
            // upload.
            lFtpParam.setRetryCount(3);
            FtpUtils.verifyIfFlagFileExistsInFTP(_myContext, lFtpParam);



	        // The name uses the time down to the second, so exports in different seconds get
	        // distinct files.
	        SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
	        String lCurrentDateAndTime = lSimpleDateFormat.format(new Date());
	        // Moves to the first record so the customer name used in the file name comes from that
	        // row.
	        _myCDS_Customer.first();
            String lCustomerName = _myCDS_Customer .fieldByName("CUSNAME").asString();

            // An empty default means no shop prefix, for example "DUPONT_<ddMMyyyy>_<HHmmss>"
            // rather than "S01_DUPONT_<ddMMyyyy>_<HHmmss>".
            String lMagId = _myPrefs.getString(_myContext.getString(R.string.pref_ID_Shop), "");

            String lFileNameWithOutExtension = lCustomerName + "_" + lCurrentDateAndTime;
            if (!lMagId.isEmpty()){
                lFileNameWithOutExtension = lMagId + "_" + lFileNameWithOutExtension;
            }
            String lFileNameCsv = lFileNameWithOutExtension + ".csv";
            String lFileNameZip = lFileNameWithOutExtension + ".zip";


            if (!Export.ExportCDSInFile(_myCDS_Customer,
                    lFileNameCsv,
                    true,
                    lExportPath, true, false)) {
                throw new Exception(_myRes.getString(R.string.Synchronize_ErrorExportInFile));
            }

            // The archive holds only the CSV just written, referenced by its full path in the
            // export folder.
            if (!ManageZipFile.zip(lFileNameZip, lExportPath, new String[]{lExportPath + lFileNameCsv}, null))
	            throw new Exception(_myRes.getString(R.string.Synchronize_ErrorZip));

	        try {
	        	String lDesPath = _myContext.getString(R.string.FTPExportcustomerFolder);
	        	FtpUtils.uploadFileToFTPFolder(_myContext, lFtpParam, lExportPath, lFileNameZip, lDesPath);    	
				
	        } catch (Exception e) {
	        	// Upload errors are rewrapped with the FTP send message before the outer catch
	        	// adds the export prefix.
	        	throw new Exception(_myRes.getString(R.string.Synchronize_ErrorSendFileThroughFtp) + " : " + Utils.getExceptionMessage(e));
	        }
            // Cleanup is reached only after a successful upload, so files from a failed run remain
            // in the export folder.
            FileUtils.deleteFileFromSdCard(_myContext, lExportPath, lFileNameCsv);
            FileUtils.deleteFileFromSdCard(_myContext, lExportPath, lFileNameZip);

	        if (lIsError)
	        	throw new Exception(_myRes.getString(R.string.msg_ErrorSendData));


        } catch (Exception e) {
            lResult = _myRes.getString(R.string.diag_msg_error_export) + " : " +Utils.getExceptionMessage(e);
        }
        return lResult;
    }

}
