/*
 * Provides a lazily created ContextLGI singleton subtype that also keeps the application's
 * Resources.
 */
package fr.fendato.android.mobilaccount.app.singleton;

import android.content.Context;
import android.content.res.Resources;

import fr.ralrevex.android.fwk.singleton.ContextLGI;

public class ContextMA extends ContextLGI {

    private Resources _myRes;

    private ContextMA(Context pContext){
        super();
        _myRes = pContext.getResources();
    }

    public static ContextMA getInstance(Context pContext) {
        // INSTANCE is inherited; when it is null or of another ContextLGI type it is replaced, so
        // the cast below cannot fail. Later calls ignore pContext.
        if (!(INSTANCE instanceof ContextMA)){
         INSTANCE = new ContextMA(pContext);
        }

        return (ContextMA) INSTANCE;
    }
}
