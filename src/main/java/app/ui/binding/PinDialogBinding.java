/*
 * Gives typed, non-null access to the PIN entry dialog: a prompt, an error line, a hint, four
 * indicator dots and a keypad of ten digits plus backspace and submit. The inflate overloads build
 * the layout and pass its root to bind, and bind can also wrap a root that already exists. bind
 * finds each view with ViewBindings.findChildViewById. throwMissingId turns the first missing one
 * into a NullPointerException naming its id, so a constructed binding never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.obmeno.tv.R;

/**
 * Binds pin_dialog: prompt, error line, default-PIN hint, four dots and the keypad (0-9, backspace, submit).
 */
public final class PinDialogBinding {
    /**
     * Set from the cast in bind and exposed only through getRoot.
     */
    private final LinearLayout root;
    public final TextView prompt;
    public final TextView errorText;
    public final TextView pinHint;
    /**
     * The dots are plain Views rather than TextViews, so only the View API can be used on them
     * without a cast.
     */
    public final View dot0;
    public final View dot1;
    public final View dot2;
    public final View dot3;
    public final TextView key0;
    public final TextView key1;
    public final TextView key2;
    public final TextView key3;
    public final TextView key4;
    public final TextView key5;
    public final TextView key6;
    public final TextView key7;
    public final TextView key8;
    public final TextView key9;
    /**
     * backspace and submit are also plain Views, unlike the digit keys, so bind accepts any view
     * type for these ids.
     */
    public final View backspace;
    public final View submit;

    private PinDialogBinding(LinearLayout root, TextView prompt, TextView errorText, TextView pinHint, View dot0, View dot1, View dot2, View dot3, TextView key0, TextView key1, TextView key2, TextView key3, TextView key4, TextView key5, TextView key6, TextView key7, TextView key8, TextView key9, View backspace, View submit) {
        this.root = root;
        this.prompt = prompt;
        this.errorText = errorText;
        this.pinHint = pinHint;
        this.dot0 = dot0;
        this.dot1 = dot1;
        this.dot2 = dot2;
        this.dot3 = dot3;
        this.key0 = key0;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
        this.key6 = key6;
        this.key7 = key7;
        this.key8 = key8;
        this.key9 = key9;
        this.backspace = backspace;
        this.submit = submit;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * With no parent the root gets no container layout params and stays detached.
     */
    public static PinDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PinDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent only gives the root layout params, since the inflater's attach flag is false. A
        // true attachToParent adds the root through addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.pin_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first missing view is the one reported.
     */
    public static PinDialogBinding bind(View rootView) {
        // A null root fails here with the message rootView, before any lookup.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // id is reassigned before each lookup, so throwMissingId always receives the id that was
        // just searched for.
        int id;
        id = R.id.pin_prompt;
        // The cast applies to the returned value: a view with this id that is not a TextView fails
        // with ClassCastException. A null result passes the cast and is caught by the check below.
        TextView prompt = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (prompt == null) {
            // throwMissingId always throws, so execution reaches the next lookup only when this
            // view was found.
            throwMissingId(rootView, id);
        }
        id = R.id.pin_error_text;
        TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (errorText == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_hint;
        TextView pinHint = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (pinHint == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_dot0;
        // No cast is applied to the dots, so any View subclass with this id is accepted.
        View dot0 = ViewBindings.findChildViewById(rootView, id);
        if (dot0 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_dot1;
        View dot1 = ViewBindings.findChildViewById(rootView, id);
        if (dot1 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_dot2;
        View dot2 = ViewBindings.findChildViewById(rootView, id);
        if (dot2 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_dot3;
        View dot3 = ViewBindings.findChildViewById(rootView, id);
        if (dot3 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_key0;
        TextView key0 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (key0 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_key1;
        TextView key1 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (key1 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_key2;
        TextView key2 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (key2 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_key3;
        TextView key3 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (key3 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_key4;
        TextView key4 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (key4 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_key5;
        TextView key5 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (key5 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_key6;
        TextView key6 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (key6 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_key7;
        TextView key7 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (key7 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_key8;
        TextView key8 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (key8 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_key9;
        TextView key9 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (key9 == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_backspace;
        View backspace = ViewBindings.findChildViewById(rootView, id);
        if (backspace == null) {
            throwMissingId(rootView, id);
        }
        id = R.id.pin_submit;
        View submit = ViewBindings.findChildViewById(rootView, id);
        if (submit == null) {
            throwMissingId(rootView, id);
        }
        // The root is cast only after every child was found. A missing child is therefore reported
        // even when the root has the wrong type as well, and a root that is not a LinearLayout
        // fails here with ClassCastException.
        return new PinDialogBinding((LinearLayout) rootView, prompt, errorText, pinHint, dot0, dot1, dot2, dot3, key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, backspace, submit);
    }

    /**
     * Declared void but never returns normally. getResourceName turns the numeric id into its
     * package:type/entry name for the message.
     */
    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
