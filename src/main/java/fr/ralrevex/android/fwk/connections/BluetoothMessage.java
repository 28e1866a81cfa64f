package fr.ralrevex.android.fwk.connections;

import java.io.Serializable;

/**
 * Message échangé entre deux devices : sérialisé tel quel sur la socket Bluetooth (les sous-classes
 * ajoutent leurs propres champs).
 */
public class BluetoothMessage implements Serializable {
	private static final long serialVersionUID = 1L;
}
