/*
 * A bare AlertDialog subclass whose two constructors pass their arguments straight to the matching
 * AlertDialog constructors, adding no behaviour.
 */
package com.miretix.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

class BaseDialog extends AlertDialog {

    protected BaseDialog(Context context) {
        super(context);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

}
