/*
 * Runs one Bluetooth RFCOMM link through up to three worker threads: an accept thread while a
 * receiver listens, a connect thread for an outgoing link, and a connected thread that reads and
 * writes serialized messages. Every state change goes through setState, which posts the new
 * BtState to the Handler, and the device name is posted just before CONNECTED. Each thread reports
 * its end through a synchronized callback that first checks it is still the current thread, so a
 * thread cancelled by a newer call changes nothing. A failed outgoing link or a lost link calls
 * start again, which puts a receiver back to listening.
 */
package fr.ralrevex.android.fwk.connections;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * Connexion Bluetooth (RFCOMM) avec un autre device : un récepteur attend une connexion, un émetteur
 * se connecte à un device ; une fois connectés, les BluetoothMessage sont échangés dans les deux sens.
 * Les changements d'état, les messages lus et écrits partent vers le Handler (BluetoothActivityManager.MESSAGE_*).
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";
	private static final String NAME = "BluetoothChat";
	/** Serial Port Profile */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public enum BtState {
		/** rien en cours */
		NONE,
		/** attend une connexion entrante */
		LISTEN,
		/** connexion sortante en cours */
		CONNECTING,
		/** connecté à un device */
		CONNECTED
	}

	private final BluetoothAdapter _myAdapter;
	private final Handler _myHandler;
	private final BluetoothChatMode _myMode;
	/**
	 * Each thread field holds the current worker of its phase, or null; they are read and replaced
	 * only under this service's monitor.
	 */
	private AcceptThread _myAcceptThread;
	private ConnectThread _myConnectThread;
	private ConnectedThread _myConnectedThread;
	private BtState _myState = BtState.NONE;

	public BluetoothChatService(Handler pHandler, BluetoothChatMode pMode) {
		_myAdapter = BluetoothAdapter.getDefaultAdapter();
		_myHandler = pHandler;
		_myMode = pMode;
	}

	/**
	 * pIsNotify is false only from stop(false), which changes the state without posting it.
	 */
	private synchronized void setState(BtState pState, boolean pIsNotify) {
		_myState = pState;
		if (pIsNotify) {
			_myHandler.obtainMessage(BluetoothActivityManager.MESSAGE_STATE_CHANGE, pState).sendToTarget();
		}
	}

	public synchronized BtState getState() {
		return _myState;
	}

	/** Démarre le service : arrête les connexions en cours ; un récepteur se met en attente de connexion */
	public synchronized void start() {
		// The accept thread is not cancelled here, so a receiver that is already listening keeps
		// its thread, and the null check below reuses it.
		cancelConnect();
		cancelConnected();

		if (_myMode == BluetoothChatMode.RECEIVER) {
			if (_myAcceptThread == null) {
				try {
					_myAcceptThread = new AcceptThread(_myAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID));
				} catch (IOException e) {
					// With no server socket there is nothing to wait on, so the service falls back
					// to NONE.
					Log.e(TAG, "listen() failed", e);
					setState(BtState.NONE, true);
					return;
				}
				_myAcceptThread.start();
			}
			setState(BtState.LISTEN, true);
		} else {
			// A sender stays at NONE until connect is called.
			setState(BtState.NONE, true);
		}
	}

	/** Lance la connexion au device */
	public synchronized void connect(BluetoothDevice pDevice) {
		// The accept thread is left running here; if it accepts first, connected takes that socket
		// and this connect thread later closes its own.
		cancelConnect();
		cancelConnected();
		_myConnectThread = new ConnectThread(pDevice);
		_myConnectThread.start();
		setState(BtState.CONNECTING, true);
	}

	/** Démarre l'échange sur une socket connectée */
	private synchronized void connected(BluetoothSocket pSocket, BluetoothDevice pDevice) {
		// The connect thread is dropped without cancelling it, since it is either the caller or,
		// when the accept thread is the caller, a thread whose own check in run will fail so that
		// it closes its socket.
		_myConnectThread = null;
		cancelConnected();
		// Closing the server socket means only one link at a time; a later start creates a new
		// accept thread because the field is null.
		cancelAccept();
		try {
			_myConnectedThread = new ConnectedThread(pSocket);
		} catch (IOException e) {
			Log.e(TAG, "streams of the connected socket failed", e);
			// If the object streams cannot be built, the socket is closed and start resets the
			// service, so a receiver listens again.
			closeSocket(pSocket);
			start();
			return;
		}
		_myConnectedThread.start();

		// The name is posted before the CONNECTED state on the same Handler, so the status text
		// for CONNECTED can already show it.
		Message lMsg = _myHandler.obtainMessage(BluetoothActivityManager.MESSAGE_DEVICE_NAME);
		Bundle lBundle = new Bundle();
		lBundle.putString(BluetoothActivityManager.DEVICE_NAME, (pDevice.getName() != null) ? pDevice.getName() : pDevice.getAddress());
		lMsg.setData(lBundle);
		_myHandler.sendMessage(lMsg);

		setState(BtState.CONNECTED, true);
	}

	/** Arrête tout */
	public void stop() {
		stop(true);
	}

	/**
	 * Arrête tout
	 * @param pIsNotify false : le Handler n'est pas prévenu du passage à NONE (l'activité s'en va)
	 */
	public synchronized void stop(boolean pIsNotify) {
		cancelConnect();
		cancelConnected();
		cancelAccept();
		setState(BtState.NONE, pIsNotify);
	}

	/** Envoie un message au device connecté (rien quand il n'y en a pas) */
	public void write(BluetoothMessage pMessage) {
		// The thread is taken under the lock but written outside it, so a blocking write does not
		// hold the service monitor; if the thread is cancelled meanwhile, the write fails on the
		// closed socket and is only logged.
		ConnectedThread lThread;
		synchronized (this) {
			if (_myState != BtState.CONNECTED)
				return;
			lThread = _myConnectedThread;
		}
		lThread.write(pMessage);
	}

	/**
	 * The identity check ignores a thread that was already replaced or cancelled.
	 */
	private synchronized void connectionFailed(ConnectThread pThread) {
		if (_myConnectThread == pThread) {
			_myConnectThread = null;
			start();
		}
	}

	private synchronized void connectionLost(ConnectedThread pThread) {
		if (_myConnectedThread == pThread) {
			_myConnectedThread = null;
			start();
		}
	}

	/**
	 * Unlike the other failures, this one does not restart; a server socket closed by cancelAccept
	 * also lands here, but by then the field no longer points to this thread, so nothing happens.
	 */
	private synchronized void acceptFailed(AcceptThread pThread) {
		if (_myAcceptThread == pThread) {
			_myAcceptThread = null;
			setState(BtState.NONE, true);
		}
	}

	/**
	 * None of the cancel helpers locks by itself; every caller is synchronized.
	 */
	private void cancelAccept() {
		if (_myAcceptThread != null) {
			_myAcceptThread.cancel();
			_myAcceptThread = null;
		}
	}

	private void cancelConnect() {
		if (_myConnectThread != null) {
			_myConnectThread.cancel();
			_myConnectThread = null;
		}
	}

	private void cancelConnected() {
		if (_myConnectedThread != null) {
			_myConnectedThread.cancel();
			_myConnectedThread = null;
		}
	}

	private static void closeSocket(BluetoothSocket pSocket) {
		try {
			pSocket.close();
		} catch (IOException e) {
			Log.e(TAG, "close() of socket failed", e);
		}
	}

	/** Attend une connexion entrante */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket _myServerSocket;

		AcceptThread(BluetoothServerSocket pServerSocket) {
			super("BtAcceptThread");
			_myServerSocket = pServerSocket;
		}

		@Override
		public void run() {
			BluetoothSocket lSocket;
			try {
				lSocket = _myServerSocket.accept();
			} catch (IOException e) {
				acceptFailed(this);
				return;
			}
			// After accept returns, the lock and the identity check make sure this thread was not
			// cancelled meanwhile; otherwise the new socket is closed.
			synchronized (BluetoothChatService.this) {
				if (_myAcceptThread == this) {
					connected(lSocket, lSocket.getRemoteDevice());
					return;
				}
			}
			closeSocket(lSocket);
		}

		void cancel() {
			// Closing the server socket is what makes a blocked accept throw.
			interrupt();
			try {
				_myServerSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of server failed", e);
			}
		}
	}

	/** Connexion sortante vers un device */
	private class ConnectThread extends Thread {
		private final BluetoothDevice _myDevice;
		private BluetoothSocket _mySocket;

		ConnectThread(BluetoothDevice pDevice) {
			super("BtConnectThread");
			_myDevice = pDevice;
		}

		@Override
		public void run() {
			try {
				_mySocket = _myDevice.createRfcommSocketToServiceRecord(MY_UUID);
				_mySocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect() failed", e);
				// The socket is null when createRfcommSocketToServiceRecord itself failed.
				if (_mySocket != null)
					closeSocket(_mySocket);
				connectionFailed(this);
				return;
			}
			synchronized (BluetoothChatService.this) {
				if (_myConnectThread == this) {
					connected(_mySocket, _myDevice);
					return;
				}
			}
			closeSocket(_mySocket);
		}

		/**
		 * Before the socket is created, cancel can only interrupt the thread.
		 */
		void cancel() {
			interrupt();
			if (_mySocket != null)
				closeSocket(_mySocket);
		}
	}

	/** Échange des messages sur la socket connectée */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket _mySocket;
		private final ObjectOutputStream _myOut;

		ConnectedThread(BluetoothSocket pSocket) throws IOException {
			super("BtConnectedThread");
			_mySocket = pSocket;
			// The ObjectOutputStream writes a stream header, and flushing sends it at once because
			// the peer's ObjectInputStream constructor blocks until it reads it; each side builds
			// its output here before its input in run, so neither side waits on the other.
			_myOut = new ObjectOutputStream(pSocket.getOutputStream());
			_myOut.flush();
		}

		@Override
		public void run() {
			try {
				ObjectInputStream lIn = new ObjectInputStream(_mySocket.getInputStream());
				while (true) {
					// readObject blocks until a whole object arrives; an object of any other class
					// ends the link like an I/O error.
					BluetoothMessage lMessage = (BluetoothMessage) lIn.readObject();
					_myHandler.obtainMessage(BluetoothActivityManager.MESSAGE_READ, lMessage).sendToTarget();
				}
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				Log.e(TAG, "connection lost", e);
				connectionLost(this);
			}
		}

		void write(BluetoothMessage pMessage) {
			try {
				// Locking the stream keeps writes from different callers from interleaving their
				// objects.
				synchronized (_myOut) {
					_myOut.writeObject(pMessage);
					// reset clears the stream's table of objects already sent, so a message sent
					// again after being changed is written in full rather than as a back-reference
					// to the first copy.
					_myOut.reset();
					_myOut.flush();
				}
				// MESSAGE_WRITE is posted only once the flush has succeeded.
				_myHandler.obtainMessage(BluetoothActivityManager.MESSAGE_WRITE, pMessage).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "write() failed", e);
			}
		}

		void cancel() {
			// Closing the socket makes the blocked readObject in run throw.
			interrupt();
			closeSocket(_mySocket);
		}
	}
}
