package fr.ralrevex.android.fwk.clientdataset;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import fr.ralrevex.android.fwk.R;
import fr.ralrevex.android.fwk.exception.CustomError;
import fr.ralrevex.android.fwk.exception.CustomErrorForAbort;
import fr.ralrevex.android.fwk.exception.CustomErrorInvalidData;
import fr.ralrevex.android.fwk.listeners.OnClientDataSetListener;
import fr.ralrevex.android.fwk.utilitaires.DataBaseHelper;
import fr.ralrevex.android.fwk.utilitaires.DialogUtils;
import fr.ralrevex.android.fwk.utilitaires.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory table: a list of Row described by myFieldsDef, filled from a SQLite query (lazyFill,
 * lazyFillMore) or by Append, with a current row that first / nextRow / moveTo walk and that
 * fieldByName reads.
 * <p>
 * States: BROWSE (read only: Field refuses writes), EDIT (after Edit) and INSERT (after Append).
 * Post ends an edit and keeps the values; Cancel restores the values memorized by Edit, or drops
 * the appended row. Leaving the current row (first, nextRow, moveTo, Append) posts it first. Each
 * step fires the before/after events of the OnClientDataSetListener; an event that throws
 * CustomError or CustomErrorInvalidData shows its message and stops the step, CustomErrorForAbort
 * stops it silently.
 * <p>
 * Bound views (adapters) register an OnDataSetChangeListener: they hear of rows added, removed or
 * replaced, of the current row moving, and of values written into fields. Notifications come on
 * the thread that made the change (lazyFillMore(sql, false) notifies nothing, for loads done in
 * the background whose caller refreshes its adapter itself).
 */
public class ClientDataSet extends ArrayList<Row> {

	private static final long serialVersionUID = -1439447431883254170L;

	public enum CDS_State {
		BROWSE, EDIT, INSERT
	}

	/** What bound views hear of a data set. */
	public interface OnDataSetChangeListener {
		/** Rows were added, removed or replaced (fill, Append, Cancel of an insert, clear). */
		void onRowsChanged();

		/** Another row became the current one, or the current row was replaced. */
		void onCurrentRowChanged();

		/** A field took a new value (a write, or Cancel restoring the old one). */
		void onValueChanged(String pFieldName, String pValue);
	}

	private interface Event {
		void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData, CustomErrorForAbort;
	}

	public transient Context myContext;
	/** Table the data set shows */
	public String mySqlTable = "";
	public ArrayList<FieldDef> myFieldsDef = new ArrayList<FieldDef>();
	public CDS_State myState = CDS_State.BROWSE;
	/** True while rows are being filled: only calculated fields may then be written */
	public boolean myIsInFill = false;
	public transient OnClientDataSetListener onClientDataSetListener;
	/** True when there is no current row (empty data set, or nextRow went past the last row) */
	public boolean isAfterLast = true;

	private int _myCurrentIndex = -1;
	private int _myIndexBeforeInsert = -1;
	private transient List<OnDataSetChangeListener> _myChangeListeners = new CopyOnWriteArrayList<OnDataSetChangeListener>();
	private transient List<DelegateCursor> _myDelegateCursors = new ArrayList<DelegateCursor>();

	public ClientDataSet(Context pContext) {
		super();
		myContext = pContext;
	}

	/** A data set is equal only to itself (not to another one holding the same rows). */
	@Override
	public boolean equals(Object pObject) {
		return this == pObject;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	// region State, listeners

	public CDS_State getState() {
		return myState;
	}

	public void setOnClientDataSetListener(OnClientDataSetListener pListener) {
		onClientDataSetListener = pListener;
	}

	public void addOnDataSetChangeListener(OnDataSetChangeListener pListener) {
		if (!getChangeListeners().contains(pListener)) {
			getChangeListeners().add(pListener);
		}
	}

	public void removeOnDataSetChangeListener(OnDataSetChangeListener pListener) {
		getChangeListeners().remove(pListener);
	}

	/** Called by Field once a value is stored: tells the bound views (not while rows are filled). */
	public void fullOnValueCDSChanged(String pValue, String pFieldName) {
		if (!myIsInFill) {
			for (OnDataSetChangeListener lListener : getChangeListeners()) {
				lListener.onValueChanged(pFieldName, pValue);
			}
		}
	}

	private void notifyRowsChanged() {
		for (OnDataSetChangeListener lListener : getChangeListeners()) {
			lListener.onRowsChanged();
		}
	}

	private void notifyCurrentRowChanged() {
		for (OnDataSetChangeListener lListener : getChangeListeners()) {
			lListener.onCurrentRowChanged();
		}
	}

	/** Runs an event of the OnClientDataSetListener; false when it stopped the step. */
	private boolean fire(Event pEvent) {
		if (onClientDataSetListener == null) {
			return true;
		}
		try {
			pEvent.fire(onClientDataSetListener);
			return true;
		} catch (CustomErrorForAbort e) {
			return false;
		} catch (CustomError e) {
			showError(R.string.Title_CustomError, e.getMessage());
			return false;
		} catch (CustomErrorInvalidData e) {
			showError(R.string.Title_CustomErrorInvalidData, e.getMessage());
			return false;
		}
	}

	private void showError(int pTitle, String pMessage) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			DialogUtils.ShowMessage(myContext.getString(pTitle), pMessage, myContext);
		} else {
			Utils.printError(pMessage);
		}
		Utils.printStackTrace();
	}

	// endregion

	// region Current row

	/** The current row, null when there is none. */
	public Row getCurrentRow() {
		return (isAfterLast || _myCurrentIndex < 0 || _myCurrentIndex >= size()) ? null : get(_myCurrentIndex);
	}

	/** Position of the current row, -1 when there is none. */
	public int getPosition() {
		return getCurrentRow() == null ? -1 : _myCurrentIndex;
	}

	public int getRowCount() {
		return size();
	}

	/** Field of the current row; null (and an error shown) when there is no current row. */
	public Field fieldByName(String pFieldName) {
		Row lRow = getCurrentRow();
		if (lRow == null) {
			showError(R.string.Title_CustomError, "Aucun enregistrement courant pour lire " + pFieldName);
			return null;
		}
		return lRow.fieldByName(pFieldName);
	}

	public void first() {
		moveTo(0);
	}

	/** Moves to the next row; past the last one, isAfterLast becomes true. */
	public void nextRow() {
		if (!isAfterLast) {
			moveTo(_myCurrentIndex + 1);
		}
	}

	/**
	 * Makes the row at pPosition current (after posting the row being left). A position outside
	 * the rows leaves no current row (isAfterLast). Returns false when an event refused the move.
	 */
	public boolean moveTo(int pPosition) {
		boolean lInRows = pPosition >= 0 && pPosition < size();
		if (lInRows ? (!isAfterLast && pPosition == _myCurrentIndex) : isAfterLast) {
			return true;
		}
		if (!Post()) {
			return false;
		}
		if (!fire(new Event() {
			public void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData {
				pListener.onBeforeScroll();
			}
		})) {
			return false;
		}
		if (lInRows) {
			_myCurrentIndex = pPosition;
			isAfterLast = false;
		} else {
			_myCurrentIndex = isEmpty() ? -1 : size();
			isAfterLast = true;
		}
		notifyCurrentRowChanged();
		fire(new Event() {
			public void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData {
				pListener.onAfterScroll();
			}
		});
		return true;
	}

	// endregion

	// region Append, Edit, Post, Cancel

	/** Adds a new empty row at the end and makes it current, in INSERT state. */
	public boolean Append() {
		if (!Post()) {
			return false;
		}
		if (!fire(new Event() {
			public void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData {
				pListener.onBeforeInsert();
			}
		})) {
			return false;
		}
		_myIndexBeforeInsert = getPosition();
		// Calculated fields are filled while the row is built
		myIsInFill = true;
		Row lRow;
		try {
			lRow = new Row(this, myFieldsDef);
		} finally {
			myIsInFill = false;
		}
		add(lRow);
		_myCurrentIndex = size() - 1;
		isAfterLast = false;
		myState = CDS_State.INSERT;
		notifyRowsChanged();
		notifyCurrentRowChanged();
		fire(new Event() {
			public void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData {
				pListener.onAfterInsert();
			}
		});
		return true;
	}

	/** Puts the current row in EDIT state, memorizing its values for Cancel (nothing if already editing). */
	public boolean Edit() {
		if (myState != CDS_State.BROWSE) {
			return true;
		}
		Row lRow = getCurrentRow();
		if (lRow == null) {
			showError(R.string.Title_CustomError, "Aucun enregistrement courant à modifier");
			return false;
		}
		if (!fire(new Event() {
			public void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData {
				pListener.onBeforeEdit();
			}
		})) {
			return false;
		}
		lRow.MemorizeOldValuesFields();
		myState = CDS_State.EDIT;
		fire(new Event() {
			public void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData {
				pListener.onAfterEdit();
			}
		});
		return true;
	}

	/** Ends an edit or insert keeping the values (BROWSE state). False when onBeforePost refused it. */
	public boolean Post() {
		if (myState == CDS_State.BROWSE) {
			return true;
		}
		if (!fire(new Event() {
			public void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData, CustomErrorForAbort {
				pListener.onBeforePost();
			}
		})) {
			return false;
		}
		Row lRow = getCurrentRow();
		if (lRow != null) {
			lRow.MemorizeOldValuesFields();
		}
		myState = CDS_State.BROWSE;
		fire(new Event() {
			public void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData {
				pListener.onAfterPost();
			}
		});
		return true;
	}

	/**
	 * Ends an edit dropping its changes: the values memorized by Edit come back, or the row added
	 * by Append is removed (the row current before it becomes current again).
	 */
	public boolean Cancel() {
		if (myState == CDS_State.BROWSE) {
			return true;
		}
		if (!fire(new Event() {
			public void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData {
				pListener.onBeforeCancel();
			}
		})) {
			return false;
		}
		Row lRow = getCurrentRow();
		if (myState == CDS_State.INSERT) {
			myState = CDS_State.BROWSE;
			if (lRow != null) {
				remove(_myCurrentIndex);
			}
			_myCurrentIndex = (_myIndexBeforeInsert >= 0 && _myIndexBeforeInsert < size()) ? _myIndexBeforeInsert : size() - 1;
			isAfterLast = isEmpty();
			notifyRowsChanged();
			notifyCurrentRowChanged();
		} else {
			myState = CDS_State.BROWSE;
			if (lRow != null) {
				lRow.AssignedOldValuesFields();
			}
		}
		fire(new Event() {
			public void fire(OnClientDataSetListener pListener) throws CustomError, CustomErrorInvalidData {
				pListener.onAfterCancel();
			}
		});
		return true;
	}

	// endregion

	// region Fill

	/** Removes every row (pending changes are dropped) and closes the cursors behind them. */
	@Override
	public void clear() {
		closeDelegateCursors();
		super.clear();
		_myCurrentIndex = -1;
		isAfterLast = true;
		myState = CDS_State.BROWSE;
		notifyRowsChanged();
		notifyCurrentRowChanged();
	}

	/**
	 * Replaces the rows by those of the query, as lazy rows that read their values on first use;
	 * the first row becomes current. Values of pArgs are bound to the '?' of the query.
	 */
	public void lazyFill(String pSql, String... pArgs) {
		closeDelegateCursors();
		super.clear();
		myState = CDS_State.BROWSE;
		addLazyRows(pSql, pArgs);
		_myCurrentIndex = isEmpty() ? -1 : 0;
		isAfterLast = isEmpty();
		notifyRowsChanged();
		notifyCurrentRowChanged();
	}

	/**
	 * Adds the rows of the query (the next page) after the present ones. With pNotify false the
	 * bound views are not told (the caller refreshes them), so it may run in the background.
	 */
	public void lazyFillMore(String pSql, boolean pNotify, String... pArgs) {
		boolean lWasEmpty = isEmpty();
		addLazyRows(pSql, pArgs);
		if (lWasEmpty && !isEmpty()) {
			_myCurrentIndex = 0;
			isAfterLast = false;
		}
		if (pNotify) {
			notifyRowsChanged();
		}
	}

	private void addLazyRows(String pSql, String[] pArgs) {
		Cursor lCursor = DataBaseHelper.getDatabase(myContext).rawQuery(pSql, pArgs.length == 0 ? null : pArgs);
		// Without definitions, the data set takes the columns of the query
		if (myFieldsDef.isEmpty()) {
			for (String lColumnName : lCursor.getColumnNames()) {
				myFieldsDef.add(new FieldDef(lColumnName));
			}
		}
		int lCount = lCursor.getCount();
		if (lCount == 0) {
			lCursor.close();
			return;
		}
		DelegateCursor lDelegateCursor = new DelegateCursor(lCursor, myFieldsDef);
		getDelegateCursors().add(lDelegateCursor);
		List<Row> lRows = new ArrayList<Row>(lCount);
		for (int i = 0; i < lCount; i++) {
			lRows.add(Row.createLazy(this, lDelegateCursor, i));
		}
		addAll(lRows);
	}

	private List<OnDataSetChangeListener> getChangeListeners() {
		if (_myChangeListeners == null) {
			_myChangeListeners = new CopyOnWriteArrayList<OnDataSetChangeListener>();
		}
		return _myChangeListeners;
	}

	private List<DelegateCursor> getDelegateCursors() {
		if (_myDelegateCursors == null) {
			_myDelegateCursors = new ArrayList<DelegateCursor>();
		}
		return _myDelegateCursors;
	}

	private void closeDelegateCursors() {
		for (DelegateCursor lDelegateCursor : getDelegateCursors()) {
			lDelegateCursor.close();
		}
		getDelegateCursors().clear();
	}

	// endregion
}
