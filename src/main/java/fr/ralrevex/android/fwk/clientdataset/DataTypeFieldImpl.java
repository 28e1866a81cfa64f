/*
 * Supplies one strategy per field data type for three jobs: turning a field's stored text into
 * display text, checking text that is about to be written, and reading a column value from a
 * SQLite cursor as text. Field reaches these through the data type of its definition: asString
 * calls manageFormat, and changeValue calls manageCorrectFormat just before storing. STRING,
 * FLOAT, DATE and DATETIME borrow formatting or cursor reading from OTHER_TYPE_IMPL, and DATETIME
 * reuses the DATE check. A failed check never throws. It shows a dialog on the main thread or logs
 * on other threads, and Field.changeValue still stores the value afterwards.
 */
package fr.ralrevex.android.fwk.clientdataset;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import fr.ralrevex.android.fwk.singleton.ContextLGI;
import fr.ralrevex.android.fwk.utilitaires.DialogUtils;
import fr.ralrevex.android.fwk.utilitaires.Utils;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

interface DataTypeFieldImpl extends Serializable {

    /**
     * Retourne la valeur formatée d'un champs
     * -> Si le champs n'est pas une date ou un nombre décimal, renvoi sa valeur
     * -> Si le champs est un nombre décimal, renvoi sa valeur avec le nombre de décimal voulu
     * -> Si le champs est une date, renvoi sa valeur dans le format de SQLite avec un format d'affichage au choix
     * @param pField le champs à formater
     * @return La valeur formatée
     */
    String manageFormat(Field pField);

    /**
     * Méthode appelée lors de la modification d'un champs.
     * Cette méthodes permet de gérer la validité de la donnée; par exemple la checker s'il s'agit d'une date
     *
     * @param pContext Le context actuel
     * @param pValue   La valeur de la cellule
     */
    void manageCorrectFormat(Context pContext, String pValue);

    /**
     * Retourne la valeur d'un champs provenant d'un curseur.
     *
     * @param pCursor Le curseur
     * @param pI      La colonne du champs
     * @return La valeur
     */
    String manageValueFromCursor(Cursor pCursor, int pI);

    // region Implementation par type
    DataTypeFieldImpl INTEGER_TYPE_IMPL = new DataTypeFieldImpl() {

        private static final long serialVersionUID = -5058911144827965182L;

        @Override
        public String manageFormat(Field pField) {
            // Integers are shown exactly as stored, with no decimal formatting.
            return pField.myFieldValue;
        }

        @Override
        public void manageCorrectFormat(Context pContext, String pValue) {
            try {
                // Parsed only to validate, and the result is discarded. Text such as "12.5", an
                // empty string, or null all raise NumberFormatException here.
                Integer.parseInt(pValue);
            } catch (NumberFormatException e) {
                Utils.printStackTrace(e);
                // A dialog can only be shown from the UI thread, so a background caller gets a
                // logged error instead.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    DialogUtils.ShowMessage(
                            "Erreur",
                            pValue + " n'est pas une valeur entière correcte", pContext
                    );
                } else {
                    Utils.printError(pValue + " n'est pas une valeur entière correcte");
                }
            }
        }

        @Override
        public String manageValueFromCursor(Cursor pCursor, int pI) {
            // The column is read as an int and turned back into decimal text, for example "42".
            return Integer.toString(pCursor.getInt(pI));
        }

    };

    DataTypeFieldImpl OTHER_TYPE_IMPL = new DataTypeFieldImpl() {

        private static final long serialVersionUID = -2934548340938929626L;

        @Override
        public String manageFormat(Field pField) {
            // A decimal count of -1 means no rounding is asked for, and empty text is left as it
            // is. Otherwise non-numeric text makes parseFloat throw, which Field.asString catches
            // and reports.
            int lNbDecimal = pField.myFieldDef.myNbDecimal;
            String lValue = pField.myFieldValue;
            if (lNbDecimal != -1 && !lValue.isEmpty()) {
                lValue = Utils.formatFloat(Float.parseFloat(lValue), lNbDecimal);
            }
            return lValue;
        }

        // Every text is accepted, so nothing is reported for this type.
        @Override
        public void manageCorrectFormat(Context pContext, String pValue) {
        }

        @Override
        public String manageValueFromCursor(Cursor pCursor, int pI) {
            // Raw column text, which may be null.
            return pCursor.getString(pI);
        }
    };

    DataTypeFieldImpl STRING_TYPE_IMPL = new DataTypeFieldImpl() {

        private static final long serialVersionUID = -5058911144827965182L;

        @Override
        public String manageFormat(Field pField) {
            // Strings share the decimal formatting, so a string field whose definition sets a
            // decimal count is parsed and rounded like a number.
            return OTHER_TYPE_IMPL.manageFormat(pField);
        }

        @Override
        public void manageCorrectFormat(Context pContext, String pValue) {
        }

        @Override
        public String manageValueFromCursor(Cursor pCursor, int pI) {
            return OTHER_TYPE_IMPL.manageValueFromCursor(pCursor, pI);
        }

    };

    DataTypeFieldImpl FLOAT_TYPE_IMPL = new DataTypeFieldImpl() {

        private static final long serialVersionUID = -6332276324635141349L;

        @Override
        public String manageFormat(Field pField) {
            return OTHER_TYPE_IMPL.manageFormat(pField);
        }

        @Override
        public void manageCorrectFormat(Context pContext, String pValue) {
            try {
                // Anything Float.parseFloat accepts passes, including forms such as "1e3".
                Float.parseFloat(pValue);
            } catch (NumberFormatException e) {
                Utils.printStackTrace(e);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    DialogUtils.ShowMessage(
                            "Erreur",
                            pValue + " n'est pas une valeur flottante correcte", pContext
                    );
                } else {
                    Utils.printError(pValue + " n'est pas une valeur flottante correcte");
                }
            }
        }

        @Override
        public String manageValueFromCursor(Cursor pCursor, int pI) {
            // Float.toString output, so a stored 3 comes back as "3.0".
            return Float.toString(pCursor.getFloat(pI));
        }
    };

    DataTypeFieldImpl DATE_TYPE_IMPL = new DataTypeFieldImpl() {

        private static final long serialVersionUID = 2674492903119362264L;

        @Override
        public String manageFormat(Field pField) {
            String lValue = pField.myFieldValue;
            String lDateFormat = ContextLGI.getInstance().myDisplayFormatDateForSQLite;
            // StringUtils.split drops empty tokens. Only a value with exactly one date part and
            // one time part is cut, and any other shape is treated as a date alone.
            String[] lDateTime = StringUtils.split(lValue, 'T');
            String lDate;
            if (lDateTime.length == 2) {
                lDate = lDateTime[0];
            } else {
                lDate = lValue;
            }
            String[] lDecomposeDate = StringUtils.split(lDate, '-');
            // The date needs exactly three parts. Otherwise the text is returned unformatted: the
            // part before the 'T', or the whole value when there was no split.
            if (lDecomposeDate.length == 3) {
                // Each replace changes every occurrence of a token in the display format read from
                // ContextLGI. For example, with "%d/%m/%Y", a year-month-day value comes out as
                // day/month/year.
                lDateFormat = lDateFormat.replace("%d", lDecomposeDate[2]);
                lDateFormat = lDateFormat.replace("%m", lDecomposeDate[1]);
                lDateFormat = lDateFormat.replace("%Y", lDecomposeDate[0]);
                lDate = lDateFormat;
            }
            return lDate;
        }

        @Override
        public void manageCorrectFormat(Context pContext, String pValue) {
            // The check is done by Utils, and the message shows the expected pattern. The same
            // message also covers date-time fields.
            if (!Utils.isCorrectSQLiteDateTimeFormat(pValue)) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    DialogUtils.ShowMessage(
                            "Erreur",
                            pValue + " n'est pas une date correcte (YYYY-MM-DDTHH:MM:SS)", pContext
                    );
                } else {
                    Utils.printError(pValue + " n'est pas une date correcte (YYYY-MM-DDTHH:MM:SS)");
                }
            }
        }

        @Override
        public String manageValueFromCursor(Cursor pCursor, int pI) {
            return OTHER_TYPE_IMPL.manageValueFromCursor(pCursor, pI);
        }

    };

    DataTypeFieldImpl DATETIME_TYPE_IMPL = new DataTypeFieldImpl() {

        private static final long serialVersionUID = 130472184299767824L;

        @Override
        public String manageFormat(Field pField) {
            String lValue = pField.myFieldValue;
            String lDateTimeFormat = ContextLGI.getInstance().myDisplayFormatDateTimeForSQLite;
            String[] lDateTime = StringUtils.split(lValue, 'T');
            String lDate;
            String lTime;
            // A value with no time part is given midnight, so a date-only value can still fill a
            // date-time format.
            if (lDateTime.length == 2) {
                lDate = lDateTime[0];
                lTime = lDateTime[1];
            } else {
                lDate = lValue;
                lTime = "00:00:00";
            }
            String[] lDecomposeDate = StringUtils.split(lDate, '-');
            String[] lDecomposeTime = StringUtils.split(lTime, ':');
            // Both date and time must split into three parts. Otherwise the original value is
            // returned whole, whereas the date type returns only the date part.
            if (lDecomposeDate.length == 3 && lDecomposeTime.length == 3) {
                lDateTimeFormat = lDateTimeFormat.replace("%d", lDecomposeDate[2]);
                lDateTimeFormat = lDateTimeFormat.replace("%m", lDecomposeDate[1]);
                // Any literal 'T' left in the display format becomes a space at this point, before
                // the time tokens are filled.
                lDateTimeFormat = lDateTimeFormat.replace("%Y", lDecomposeDate[0]).replace("T", " ");
                // Replacement is case-sensitive, so "%M" stands for minutes and "%m" already stood
                // for the month.
                lDateTimeFormat = lDateTimeFormat.replace("%S", lDecomposeTime[2]);
                lDateTimeFormat = lDateTimeFormat.replace("%M", lDecomposeTime[1]);
                lDateTimeFormat = lDateTimeFormat.replace("%H", lDecomposeTime[0]);
                lValue = lDateTimeFormat;
            }
            return lValue;
        }

        @Override
        public void manageCorrectFormat(Context pContext, String pValue) {
            // Date-time text must pass the same check as dates.
            DATE_TYPE_IMPL.manageCorrectFormat(pContext, pValue);
        }

        @Override
        public String manageValueFromCursor(Cursor pCursor, int pI) {
            return OTHER_TYPE_IMPL.manageValueFromCursor(pCursor, pI);
        }

    };

    // endregion

}
