package fr.ralrevex.android.fwk.listeners;

import fr.ralrevex.android.fwk.clientdataset.Row;
import fr.ralrevex.android.fwk.exception.CustomError;
import fr.ralrevex.android.fwk.exception.CustomErrorForAbort;
import fr.ralrevex.android.fwk.exception.CustomErrorInvalidData;

/**
 * Base listener whose event hooks all do nothing, so a subclass overrides only the events it
 * needs. Every hook declares CustomError and CustomErrorInvalidData so an override may throw them.
 * Only onBeforePost also declares CustomErrorForAbort. onCalcFields is the only hook that receives
 * a row, the one being calculated.
 */
public class OnClientDataSetListener {
	/**
	 * Sur evenement "before post"
	 * 
	 * @throws CustomErrorForAbort
	 */
	public void onBeforePost() throws CustomError, CustomErrorInvalidData, CustomErrorForAbort {
	}

	/**
	 * Sur evenement "after post"
	 */
	public void onAfterPost() throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "before edit"
	 */
	public void onBeforeEdit() throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "after edit"
	 */
	public void onAfterEdit() throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "before Insert"
	 */
	public void onBeforeInsert() throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "after Insert"
	 */
	public void onAfterInsert() throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "before cancel"
	 */
	public void onBeforeCancel() throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "after cancel"
	 */
	public void onAfterCancel() throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "before Delete"
	 */
	public void onBeforeDelete() throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "after Delete"
	 */
	public void onAfterDelete() throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "Calc Field"
	 * 
	 * @param pRowCalculated
	 */
	public void onCalcFields(Row pRowCalculated) throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "before Scroll"
	 */
	public void onBeforeScroll() throws CustomError, CustomErrorInvalidData {
	}

	/**
	 * Sur evenement "after Scroll"
	 */
	public void onAfterScroll() throws CustomError, CustomErrorInvalidData {
	}
}
