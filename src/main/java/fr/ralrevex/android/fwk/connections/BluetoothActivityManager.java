/*
 * Base activity that keeps a Bluetooth chat link alive around its lifecycle and reports events to
 * subclasses through the empty onStatusChanged, onReadMessage and onWriteMessage hooks. onCreate
 * registers a receiver for adapter on/off broadcasts. onStart, when
 * isActivateBluetoothActivityManager is true, takes the default adapter and builds the chat
 * service once with mHandler and the current mode. It then starts the service if Bluetooth is on,
 * or offers to turn it on, and in SENDER mode connects to the address saved in preferences. The
 * receiver stops or restarts the service as the adapter goes off or on, and onDestroy unregisters
 * it and stops the service through stopChatService.
 */
package fr.ralrevex.android.fwk.connections;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.utilitaires.DialogUtils;
import fr.ralrevex.android.fwk.utilitaires.Utils;

public class BluetoothActivityManager extends FragmentActivity {
	
	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	/**
	 * Keys in the default SharedPreferences; onStart reads PREF_DEVICE_ADDRESS with "" as default,
	 * which connectDevice treats as no address.
	 */
	public static final String PREF_DEVICE_ADDRESS = "PREF_DEVICE_ADDRESS";
	public static final String PREF_DEVICE_NAME = "PREF_DEVICE_NAME";
	
	// Name of the connected device
	public static final String DEVICE_NAME = "device_name";
	// Key names received from the BluetoothChatService Handler
	public static final String TOAST = "toast";
	
	/**
	 * Set only in onStart, in the same branch that creates _mChatService, so connectDevice can use
	 * it whenever the service is non-null.
	 */
	private BluetoothAdapter _mBluetoothAdapter = null;
	/** Le mode du device (émetteur ou récepteur) */
	private BluetoothChatMode _myChatMode = BluetoothChatMode.SENDER;
	/**
	 * Built once and kept across stop/start cycles, so the mode it is built with is the one
	 * _myChatMode held at the first enabled onStart.
	 */
	private BluetoothChatService _mChatService = null;
	
	/**
	 * Passed to the chat service and queried by isDeviceConnected; the receiver also posts the
	 * STATE_OFF hook through it.
	 */
	private final BluetoothHandler mHandler = new BluetoothHandler(this);
	
	/** L'adresse du device bluetooth pour la connexion */
	private String _myAddDevice;
	
	// Utilisé suite à un changement de Status du Bluetooth
	private BluetoothBroadcastReceiver mReceiver = new BluetoothBroadcastReceiver();
	
	/**
	 * Subclasses set this to false to skip all adapter and service work in onStart and the service
	 * stop in stopChatService; the receiver is still registered in onCreate either way.
	 */
	protected boolean isActivateBluetoothActivityManager = true;
	// ----------------------------------------------------------------------------------------------------------
	/** Constructeurs */
	// ----------------------------------------------------------------------------------------------------------
	public BluetoothActivityManager() {
		super();
	}
	
	// ----------------------------------------------------------------------------------------------------------
	/** Actions à réaliser lors de la création de l'activité */
	// ----------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		// Only adapter state transitions are received; the registration is undone in
		// stopChatService, which onDestroy calls.
		IntentFilter lFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		mReceiver = new BluetoothBroadcastReceiver();
		registerReceiver(mReceiver, lFilter);
	}
	
	
	// ----------------------------------------------------------------------------------------------------------
	/** Permet de définir le mode de la connexion bluetooth (émetteur ou récepteur) */
	// ----------------------------------------------------------------------------------------------------------
	protected void setChatMode(final BluetoothChatMode pMode) {
		// Must be called before the first onStart to reach the service, since the service is
		// created with the mode only once; later changes still steer the SENDER checks in onStart
		// and the receiver.
		_myChatMode = pMode;
	}
	
	// ----------------------------------------------------------------------------------------------------------
	/** Initiate a connection to the remote device whose address is stored in _myAddDevice. */
	// ----------------------------------------------------------------------------------------------------------
	protected void connectDevice() {
		
		// S'il n'y a pas d'addresse de définie, on affiche un message
		if ((_myAddDevice == null) || _myAddDevice.equals("")) {
			// Reached when no device was saved, because onStart loads "" as the default address.
			DialogUtils.showDialog(this, R.string.msg_No_Add);
		}
		else {
			// Does nothing while Bluetooth is off or before onStart built the service; the
			// receiver's STATE_ON case calls this again in SENDER mode.
			if (Utils.isBlueToothActivated(this)) {
				if (_mChatService != null) {
					// getRemoteDevice throws IllegalArgumentException if the stored string is not
					// a valid Bluetooth hardware address.
					BluetoothDevice device = _mBluetoothAdapter.getRemoteDevice(_myAddDevice);
					_mChatService.connect(device);
				}
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------
	/** Send a message.
	 * @param pMessage The message to send
	 */
	// ----------------------------------------------------------------------------------------------------------
	protected void sendMessage(final BluetoothMessage pMessage) {
        // Check that we're actually connected before trying anything
        if ( (_mChatService == null) || (_mChatService.getState() != BluetoothChatService.BtState.CONNECTED)) {
            // The toast is posted with runOnUiThread so sendMessage can be called from any thread;
            // the message is then dropped, with no queue or retry.
            runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BluetoothActivityManager.this, R.string.title_not_connected, Toast.LENGTH_SHORT).show();
				}
			});
            return;
        }

        // Get the message bytes and tell the BluetoothChatService to write
        _mChatService.write(pMessage);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (isActivateBluetoothActivityManager) {
			
			// Get local Bluetooth adapter
			_mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
			// Reused if it already exists, so returning to the activity does not build a second
			// service.
			if (_mChatService == null) {
				_mChatService = new BluetoothChatService(mHandler, _myChatMode);
			}
			
			if (Utils.isBlueToothActivated(this)) {
				// Only a service in state NONE is started, so one that is already running or
				// connected is left alone on each onStart.
				if (_mChatService.getState() == BluetoothChatService.BtState.NONE) {
					_mChatService.start();
				}
			}
			else {
				// Dialogue pour activer le Bluetooth
				new AlertDialog.Builder(this)
				.setTitle(R.string.lab_title_Information)
				.setMessage(R.string.msgBlueToothNotAvailable)
				.setNegativeButton(R.string.Btn_Cancel, null)
				.setPositiveButton(R.string.Btn_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// If the adapter then comes on, the receiver's STATE_ON case
								// starts the service and, in SENDER mode, connects.
								Utils.setBluetooth(true);
							}
						}
						).show();
			}
	
			// Only SENDER mode opens a connection here; any other mode does nothing more in
			// onStart.
			switch (_myChatMode) {
			case SENDER:
				// Read again on every enabled onStart, so an address saved under
				// PREF_DEVICE_ADDRESS since the last start is used.
				_myAddDevice = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_DEVICE_ADDRESS, "");
				connectDevice();
				break;
	
			default:
				break;
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------
	/** L'appel est réaliser depuis le BluetoothHandle */
	// ----------------------------------------------------------------------------------------------------------
	protected void onStatusChanged(String pStatus) {}
	/**
	 * Empty by default; subclasses override only the events they need.
	 */
	protected void onReadMessage(BluetoothMessage pMessage) {}
	protected void onWriteMessage(BluetoothMessage pMessage) {}
	
	/**
	 * Answers from the handler's state rather than by asking the service.
	 */
	public boolean isDeviceConnected() {
		return mHandler.isDeviceConnected();
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------
	/** Receiver des changements d'état de l'adaptateur Bluetooth */
	// ----------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------
	private class BluetoothBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			final String action = pIntent.getAction();

			// Si l'action correspond à un changement de statut du Bluetooth
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra gives BluetoothAdapter.ERROR, which matches no case and is
				// ignored.
				final int state = pIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					if (_mChatService != null) {
						// The STATE_ON case restarts the service only when its state is NONE.
						_mChatService.stop();
					}
					// Unlike the TURNING_OFF and TURNING_ON cases, this hook runs through mHandler
					// instead of directly in onReceive.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onStatusChanged(getString(R.string.msg_BlueTooth_Disabled));
						}
					});	
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					onStatusChanged(getString(R.string.msg_BlueTooth_Disabling));
					break;
				case BluetoothAdapter.STATE_ON:
					if (_mChatService != null) {
						if (_mChatService.getState() == BluetoothChatService.BtState.NONE) {
							_mChatService.start();
						}	
					}
					// Reconnects automatically with the address last loaded in onStart.
					if (_myChatMode == BluetoothChatMode.SENDER) {				
						connectDevice();
					}
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					onStatusChanged(getString(R.string.msg_BlueTooth_Enabling));
					break;
				}
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------
	/** Stop the bluetooth Service */
	// ----------------------------------------------------------------------------------------------------------
	protected void stopChatService() {
		// Clearing the field lets a second call skip unregisterReceiver, which throws
		// IllegalArgumentException for a receiver that is not registered.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		
		if (isActivateBluetoothActivityManager) {	
			if (_mChatService != null) {
				_mChatService.stop(false);
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------
	/** Arrêt du service lors de la destruction de l'activité */
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so both the receiver and the service are released on every
		// destruction.
		stopChatService();
	}
}
