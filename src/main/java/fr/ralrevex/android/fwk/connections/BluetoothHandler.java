/*
 * Runs on the main looper and turns the service's messages into calls on the activity. It keeps
 * the last device name, used for the connected status text, and a connected flag read through
 * isDeviceConnected.
 */
package fr.ralrevex.android.fwk.connections;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.ralrevex.android.fwk.R;

/**
 * Porte les messages du BluetoothChatService vers les méthodes de l'activité, sur le thread principal.
 */
public class BluetoothHandler extends Handler {

	private final BluetoothActivityManager _myActivity;
	private String _myDeviceName = "";
	/**
	 * Only handleMessage writes it; volatile lets a read from another thread see the latest value.
	 */
	private volatile boolean _myIsDeviceConnected = false;

	public BluetoothHandler(BluetoothActivityManager pActivity) {
		super(Looper.getMainLooper());
		_myActivity = pActivity;
	}

	public boolean isDeviceConnected() {
		return _myIsDeviceConnected;
	}

	@Override
	public void handleMessage(Message pMsg) {
		switch (pMsg.what) {
		case BluetoothActivityManager.MESSAGE_STATE_CHANGE:
			BluetoothChatService.BtState lState = (BluetoothChatService.BtState) pMsg.obj;
			// The flag follows every state message, so NONE, LISTEN and CONNECTING all clear it.
			_myIsDeviceConnected = (lState == BluetoothChatService.BtState.CONNECTED);
			switch (lState) {
			case CONNECTED:
				// Uses the name stored by MESSAGE_DEVICE_NAME, which the service posts just before
				// CONNECTED; it is empty until a first link.
				_myActivity.onStatusChanged(_myActivity.getString(R.string.title_connected_to, _myDeviceName));
				break;
			case CONNECTING:
				_myActivity.onStatusChanged(_myActivity.getString(R.string.title_connecting));
				break;
			case LISTEN:
				_myActivity.onStatusChanged(_myActivity.getString(R.string.title_listening));
				break;
			default:
				_myActivity.onStatusChanged(_myActivity.getString(R.string.title_not_connected));
				break;
			}
			break;
		case BluetoothActivityManager.MESSAGE_DEVICE_NAME:
			// The name is only stored here and shown on the next CONNECTED state.
			_myDeviceName = pMsg.getData().getString(BluetoothActivityManager.DEVICE_NAME);
			break;
		case BluetoothActivityManager.MESSAGE_READ:
			_myActivity.onReadMessage((BluetoothMessage) pMsg.obj);
			break;
		case BluetoothActivityManager.MESSAGE_WRITE:
			_myActivity.onWriteMessage((BluetoothMessage) pMsg.obj);
			break;
		}
	}
}
