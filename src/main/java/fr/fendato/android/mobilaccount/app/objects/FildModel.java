/*
 * Holds one field's display label and tag, plus two flags: whether the field is shown and whether
 * it is forced. Label and tag are fixed once built, but the flags can change later.
 */
package fr.fendato.android.mobilaccount.app.objects;

public class FildModel {
    private  String _myDesignation;
    private  String _myTag;

    private  boolean _myIsVisible;
    private  boolean _myIsForced;

    /**
     * Stores the arguments as given, with no check, so null strings are kept as null.
     */
    public FildModel(String pDesignation, String pTag, boolean pIsVisible, boolean pIsForced){
        _myDesignation = pDesignation;
        _myTag         = pTag;
        _myIsVisible   = pIsVisible;
        _myIsForced    = pIsForced;
    }

    public String  getDesignation()     { return _myDesignation; }
    public String  getTag()             { return _myTag;         }
    public boolean isVisible()          { return _myIsVisible;   }
    public boolean isForced()           { return _myIsForced;    }

    public void    setIsVisible(boolean pIsVisible)  { _myIsVisible =pIsVisible;}
    public void    setIsForced(boolean pIsForced)    { _myIsForced  =pIsForced; }
}
