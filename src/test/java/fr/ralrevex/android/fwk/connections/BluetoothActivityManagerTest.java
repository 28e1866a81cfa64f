/*
 * Runs subclasses of BluetoothActivityManager on Robolectric's Bluetooth shadows to check both
 * chat modes end to end. A sender activity connects to the address stored in the default shared
 * preferences. Its messages are read back from the shadow socket's output sink as serialized
 * objects, and objects written to the socket's input feeder must reach onReadMessage. A receiver
 * activity is checked through an adapter shadow that keeps the listening server socket, so a
 * device can be made to connect to it. Other tests cover a missing saved address and the adapter
 * turning off.
 */
package fr.ralrevex.android.fwk.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import fr.ralrevex.android.fwk.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothActivityManagerTest {
	/**
	 * Used both for the saved preference and for getRemoteDevice, so both sides refer to the same
	 * shadow device.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";

	/** Un message comme l'écrirait une application */
	static class Note extends BluetoothMessage {
		final String text;
		Note(String pText) { text = pText; }
	}

	/** Un écran émetteur comme l'écrirait une application */
	public static class SenderActivity extends BluetoothActivityManager {
		/**
		 * Filled by the overridden callbacks; tests read the last status or the messages in
		 * arrival order.
		 */
		final List<String> statuses = new ArrayList<>();
		final List<BluetoothMessage> read = new ArrayList<>();
		@Override protected void onStatusChanged(String pStatus) { statuses.add(pStatus); }
		@Override protected void onReadMessage(BluetoothMessage pMessage) { read.add(pMessage); }
		/**
		 * Wraps the text in a Note, so the remote side reads back a Note.
		 */
		void send(String pText) { sendMessage(new Note(pText)); }
	}

	public static class ReceiverActivity extends SenderActivity {
		@Override protected void onCreate(Bundle pSavedInstanceState) {
			// Set before super.onCreate so the receiver mode already applies during the base
			// class's creation steps.
			setChatMode(BluetoothChatMode.RECEIVER);
			super.onCreate(pSavedInstanceState);
		}
	}

	/** Garde la socket d'écoute pour y faire arriver un device */
	@Implements(BluetoothAdapter.class)
	public static class ShadowListeningAdapter extends ShadowBluetoothAdapter {
		/**
		 * Static so the test can reach the server socket opened inside the activity; it holds the
		 * last one returned.
		 */
		static BluetoothServerSocket server;
		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String pName, UUID pUuid) throws IOException {
			// Delegates to the standard shadow and keeps its result before returning it.
			return server = super.listenUsingRfcommWithServiceRecord(pName, pUuid);
		}
	}

	private BluetoothDevice _myDevice;

	@Before
	public void setUp() {
		// The adapter is enabled before every test.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		_myDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so posted
	 * handler work runs; the final assert fails the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
		for (int i = 0; i < 500 && !pCondition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(pCondition.getAsBoolean());
	}

	/**
	 * The address is saved before the activity is built so it is found at startup; the connection
	 * then completes in the background, hence the wait.
	 */
	private SenderActivity connectedSender() throws InterruptedException {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(BluetoothActivityManager.PREF_DEVICE_ADDRESS, ADDRESS).commit();
		SenderActivity lActivity = Robolectric.buildActivity(SenderActivity.class).setup().get();
		waitFor(lActivity::isDeviceConnected);
		return lActivity;
	}

	/**
	 * Serves both to read what the activity wrote and to feed bytes to it.
	 */
	private BluetoothSocket remoteSocket() throws IOException {
		// l'ombre du device rend toujours la même socket RFCOMM
		return _myDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	@Test
	public void senderConnectsToSavedAddressAndItsMessageReachesTheRemote() throws Exception {
		SenderActivity lActivity = connectedSender();
		// The last recorded status must be the connected title formatted with the address.
		assertEquals(lActivity.getString(R.string.title_connected_to, ADDRESS), lActivity.statuses.get(lActivity.statuses.size() - 1));
		lActivity.send("bonjour");
		// An object stream on the sink, so sendMessage must write a serialized object.
		ObjectInputStream lIn = new ObjectInputStream(shadowOf(remoteSocket()).getOutputStreamSink());
		assertEquals("bonjour", ((Note) lIn.readObject()).text);
	}

	@Test
	public void bytesFromTheRemoteReachOnReadMessage() throws Exception {
		SenderActivity lActivity = connectedSender();
		// Writing and flushing pushes the object into the feeder; the activity reads it on another
		// thread, hence waitFor below.
		ObjectOutputStream lOut = new ObjectOutputStream(shadowOf(remoteSocket()).getInputStreamFeeder());
		lOut.writeObject(new Note("salut"));
		lOut.flush();
		waitFor(() -> !lActivity.read.isEmpty());
		assertEquals("salut", ((Note) lActivity.read.get(0)).text);
	}

	@Test
	@Config(shadows = ShadowListeningAdapter.class)
	public void receiverAcceptsAConnection() throws Exception {
		ReceiverActivity lActivity = Robolectric.buildActivity(ReceiverActivity.class).setup().get();
		assertEquals(lActivity.getString(R.string.title_listening), lActivity.statuses.get(lActivity.statuses.size() - 1));
		((ShadowBluetoothServerSocket) Shadow.extract(ShadowListeningAdapter.server)).deviceConnected(_myDevice);
		// After deviceConnected makes the device arrive on the kept server socket, the activity
		// must report a connection within waitFor's time.
		waitFor(lActivity::isDeviceConnected);
	}

	@Test
	public void noSavedAddressShowsMsgNoAdd() {
		// Nothing is saved under PREF_DEVICE_ADDRESS in this test, so startup must show msg_No_Add
		// in an alert.
		SenderActivity lActivity = Robolectric.buildActivity(SenderActivity.class).setup().get();
		assertEquals(lActivity.getString(R.string.msg_No_Add), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void adapterOffReachesOnStatusChangedAndStopsTheService() throws Exception {
		SenderActivity lActivity = connectedSender();
		// A STATE_OFF broadcast; idling the main looper lets the registered receiver handle it.
		lActivity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lActivity.statuses.contains(lActivity.getString(R.string.msg_BlueTooth_Disabled)));
		assertFalse(lActivity.isDeviceConnected());
	}
}
