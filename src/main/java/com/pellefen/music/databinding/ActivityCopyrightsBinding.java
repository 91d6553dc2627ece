/*
 * Holds references to the views of a form screen: name, email, URL and message fields, a loading
 * indicator, and send and back buttons. Each is looked up once by id under the root view. Nothing
 * is bound: the overrides report no pending bindings, accept no variables and execute nothing, so
 * the activity fills and reads these views itself.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellefen.music.R;

public class ActivityCopyrightsBinding extends ViewDataBinding {
    @NonNull public final TextView btnBack;
    @NonNull public final EditText edtName;
    @NonNull public final EditText edtEmail;
    @NonNull public final EditText edtUrl;
    @NonNull public final EditText edtMessage;
    @NonNull public final ProgressBar LoadingView;
    @NonNull public final TextView btnSend;

    public ActivityCopyrightsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 passed up means no observable fields are tracked, which matches onFieldChange
        // always returning false.
        super(bindingComponent, root, 0);
        btnBack = root.findViewById(R.id.btnBack);
        edtName = root.findViewById(R.id.edtName);
        edtEmail = root.findViewById(R.id.edtEmail);
        edtUrl = root.findViewById(R.id.edtUrl);
        edtMessage = root.findViewById(R.id.edtMessage);
        LoadingView = root.findViewById(R.id.LoadingView);
        btnSend = root.findViewById(R.id.btnSend);
    }

    @Override public void invalidateAll() {}
    @Override public boolean hasPendingBindings() { return false; }
    /**
     * Returning false tells the caller that this binding does not handle the variable id.
     */
    @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override protected void executeBindings() {}
}
