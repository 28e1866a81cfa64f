package fr.ralrevex.android.fwk.utilitaires;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds zip archives.
 */
public class ManageZipFile {

	private static final int BUFFER = 8192;

	/**
	 * Zips the given files into pFolder/pZipName (replaced if it exists). Each file is stored under
	 * its own name, in the folder pDirInZip of the archive (at its root when null). A listed file
	 * that does not exist (e.g. a log never written) is left out.
	 *
	 * @return true when the archive was written with at least one file
	 */
	public static boolean zip(String pZipName, String pFolder, String[] pFiles, String pDirInZip) {
		File lFolder = new File(pFolder);
		if (!lFolder.exists()) {
			lFolder.mkdirs();
		}
		String lPrefix = (pDirInZip == null || pDirInZip.isEmpty()) ? "" : (pDirInZip.endsWith("/") ? pDirInZip : pDirInZip + "/");
		File lZipFile = new File(lFolder, pZipName);
		int lNbFiles = 0;
		ZipOutputStream lZip = null;
		try {
			lZip = new ZipOutputStream(new FileOutputStream(lZipFile));
			byte[] lBuffer = new byte[BUFFER];
			for (String lPath : pFiles) {
				File lFile = new File(lPath);
				if (!lFile.isFile()) {
					Utils.Logi("ManageZipFile", "Fichier absent, non ajouté : " + lPath);
					continue;
				}
				lZip.putNextEntry(new ZipEntry(lPrefix + lFile.getName()));
				InputStream lIn = new FileInputStream(lFile);
				try {
					int lLen;
					while ((lLen = lIn.read(lBuffer)) != -1) {
						lZip.write(lBuffer, 0, lLen);
					}
				} finally {
					lIn.close();
				}
				lZip.closeEntry();
				lNbFiles++;
			}
			lZip.close();
			if (lNbFiles == 0) {
				Utils.printError("ManageZipFile : aucun des fichiers à compresser n'existe");
				lZipFile.delete();
			}
			return lNbFiles > 0;
		} catch (IOException e) {
			Utils.printStackTrace(e);
			if (lZip != null) {
				try {
					lZip.close();
				} catch (IOException e1) {
					Utils.printStackTrace(e1);
				}
			}
			return false;
		}
	}
}
