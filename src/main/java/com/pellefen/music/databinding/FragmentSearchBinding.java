/*
 * Gives typed access to the search fragment's views by looking each one up once in the constructor
 * and keeping it in a final field. The binding has no variables and observes no fields, so the
 * data-binding hooks below are empty or return false.
 */
package com.pellefen.music.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellefen.music.R;

public class FragmentSearchBinding extends ViewDataBinding {
    @NonNull public final EditText edtSearch;
    @NonNull public final ImageView btnSearch;
    @NonNull public final TextView txtListTitle;
    @NonNull public final TextView btnClearHistory;
    @NonNull public final ListView SuggestionList;

    public FragmentSearchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the number of observed local fields, which is why onFieldChange has nothing to
        // react to.
        super(bindingComponent, root, 0);
        edtSearch = root.findViewById(R.id.edtSearch);
        btnSearch = root.findViewById(R.id.btnSearch);
        txtListTitle = root.findViewById(R.id.txtListTitle);
        btnClearHistory = root.findViewById(R.id.btnClearHistory);
        SuggestionList = root.findViewById(R.id.SuggestionList);
    }

    @Override public void invalidateAll() {}
    @Override public boolean hasPendingBindings() { return false; }
    @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override protected void executeBindings() {}
}
