/*
 * Binds the details layout into one object of final fields: a ScrollView root with four
 * LinearLayout rows and three TextView labels. inflate loads the layout and delegates to bind.
 * bind looks up seven ids in order and returns a binding when all are present. Otherwise it throws
 * a NullPointerException naming the first id that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class DetailsScrollBinding {
    private final ScrollView root;
    public final LinearLayout row1;
    public final LinearLayout row2;
    public final LinearLayout row3;
    public final LinearLayout row4;
    public final TextView label1;
    public final TextView label2;
    public final TextView label3;

    /**
     * Four LinearLayout and three TextView parameters share types, so the compiler cannot catch a
     * swapped pair. Keep this order in step with the constructor call in bind.
     */
    private DetailsScrollBinding(ScrollView root, LinearLayout firstRow, LinearLayout secondRow,
            LinearLayout thirdRow, LinearLayout fourthRow, TextView firstLabel, TextView secondLabel,
            TextView thirdLabel) {
        this.root = root;
        this.row1 = firstRow;
        this.row2 = secondRow;
        this.row3 = thirdRow;
        this.row4 = fourthRow;
        this.label1 = firstLabel;
        this.label2 = secondLabel;
        this.label3 = thirdLabel;
    }

    /**
     * Passes a null parent and false, so the view is returned detached and without parent-derived
     * layout parameters.
     */
    public static DetailsScrollBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DetailsScrollBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutResIds.details_scroll, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static DetailsScrollBinding bind(View view) {
        // Each lookup sets id first, so the failure path reports the right name. With all four
        // rows present but no first label, execution falls out of the nested checks with id equal
        // to details_first_label.
        int id = IdResIds.details_first_row;
        LinearLayout firstRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (firstRow != null) {
            id = IdResIds.details_second_row;
            LinearLayout secondRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (secondRow != null) {
                id = IdResIds.details_third_row;
                LinearLayout thirdRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (thirdRow != null) {
                    id = IdResIds.details_fourth_row;
                    LinearLayout fourthRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (fourthRow != null) {
                        id = IdResIds.details_first_label;
                        TextView firstLabel = (TextView) ViewBindings.findChildViewById(view, id);
                        if (firstLabel != null) {
                            id = IdResIds.details_second_label;
                            TextView secondLabel = (TextView) ViewBindings.findChildViewById(view, id);
                            if (secondLabel != null) {
                                id = IdResIds.details_third_label;
                                TextView thirdLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                if (thirdLabel != null) {
                                    // The ScrollView cast runs only after every child lookup
                                    // succeeds. A root of another type throws ClassCastException
                                    // here, not the missing-view message.
                                    return new DetailsScrollBinding((ScrollView) view, firstRow, secondRow, thirdRow, fourthRow, firstLabel, secondLabel, thirdLabel);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the numeric id into its
        // full resource name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public ScrollView getRoot() {
        return root;
    }
}
