package fr.ralrevex.android.fwk.connections;

/** Mode du device : émetteur (se connecte à l'appareil enregistré) ou récepteur (attend une connexion) */
public enum BluetoothChatMode {
	SENDER,
	RECEIVER
}
