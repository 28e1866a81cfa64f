package fr.ralrevex.android.fwk.utilitaires.mail;

import java.io.File;

import javax.activation.DataSource;
import javax.activation.FileDataSource;

/**
 * Pièce jointe d'un mail : la source de ses données et le nom sous lequel elle est envoyée.
 */
public class Attachment {

	private final DataSource _myDataSource;

	private Attachment(DataSource pDataSource) {
		_myDataSource = pDataSource;
	}

	/** Pièce jointe lue depuis un fichier, envoyée sous le nom du fichier */
	public static Attachment build(File pFile) {
		return new Attachment(new FileDataSource(pFile));
	}

	DataSource getDataSource() {
		return _myDataSource;
	}
}
