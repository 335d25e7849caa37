/*
 * Gives typed access to the views of the card actions layout: three buttons, a card, a progress
 * bar, three text views and a footer row. The inflate overloads load the layout and pass it to
 * bind. bind checks nine ids in order and either builds the binding or throws, naming the first
 * absent id. The constructor also derives the card's content view from the card once the card
 * field is set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class CardActionsBinding {
    private final ConstraintLayout root;
    public final Button button1;
    public final Button button2;
    public final Button button3;
    public final CardView cardTrial;
    public final ProgressBar progressBar;
    public final TextView title;
    public final TextView subtitle;
    public final TextView hint;
    public final LinearLayout footer;
    /** The card's content: its one child. */
    public final View trialCardContent;

    /**
     * Three Button and three TextView parameters share types, so a swapped argument still
     * compiles. The order must match the call in bind.
     */
    private CardActionsBinding(ConstraintLayout root, Button firstButton, Button secondButton,
            Button thirdButton, CardView card, ProgressBar progressBar, TextView title,
            TextView subtitle, TextView hint, LinearLayout footer) {
        this.root = root;
        this.button1 = firstButton;
        this.button2 = secondButton;
        this.button3 = thirdButton;
        this.cardTrial = card;
        this.progressBar = progressBar;
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
        this.footer = footer;
        // Reads cardTrial, so this line must stay after that assignment. getChildAt(0) returns
        // null when the card has no children, and bind does not check this, so trialCardContent
        // may be null.
        this.trialCardContent = cardTrial.getChildAt(0);
    }

    public static CardActionsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CardActionsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the parent must be non-null. The parent is also given to the
        // inflater, so the root gets layout parameters from it.
        View view = inflater.inflate(LayoutResIds.card_actions, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static CardActionsBinding bind(View view) {
        // findChildViewById searches only the root's descendants, so the root's own id never
        // matches. If the three buttons and the card are found but the progress bar is not, id is
        // card_progress_bar when control falls out of the nested checks.
        int id = IdResIds.card_first_button;
        Button firstButton = (Button) ViewBindings.findChildViewById(view, id);
        if (firstButton != null) {
            id = IdResIds.card_second_button;
            Button secondButton = (Button) ViewBindings.findChildViewById(view, id);
            if (secondButton != null) {
                id = IdResIds.card_third_button;
                Button thirdButton = (Button) ViewBindings.findChildViewById(view, id);
                if (thirdButton != null) {
                    id = IdResIds.card_view;
                    CardView card = (CardView) ViewBindings.findChildViewById(view, id);
                    if (card != null) {
                        id = IdResIds.card_progress_bar;
                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                        if (progressBar != null) {
                            id = IdResIds.card_title;
                            TextView title = (TextView) ViewBindings.findChildViewById(view, id);
                            if (title != null) {
                                id = IdResIds.card_subtitle;
                                TextView subtitle = (TextView) ViewBindings.findChildViewById(view, id);
                                if (subtitle != null) {
                                    id = IdResIds.card_hint;
                                    TextView hint = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (hint != null) {
                                        id = IdResIds.card_footer;
                                        LinearLayout footer = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (footer != null) {
                                            // The root is cast only after all nine children are
                                            // found. A root of another type fails here with
                                            // ClassCastException, not the missing-view message.
                                            return new CardActionsBinding((ConstraintLayout) view, firstButton, secondButton, thirdButton, card, progressBar, title, subtitle, hint, footer);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
