/*
 * Gathers the player detail screen's views into one object: a FrameLayout root and forty-one child
 * views, each looked up by ID. The children are nineteen TextViews, nine LinearLayouts, seven
 * ImageViews, two FrameLayouts, two ScrollViews, a ProgressBar and a media3 PlayerView. The
 * one-argument inflate delegates to the three-argument form with no parent, which inflates
 * detached, optionally attaches, and calls bind. bind checks every child in turn and throws on the
 * first missing one, so callers get either a binding whose children are all non-null or an
 * exception. Each call builds a fresh object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import app.resources.IdResIds;
import app.resources.LayoutResIds;
import androidx.viewbinding.ViewBindings;

public final class PlayerDetailBinding {
    /**
     * The inflated layout's top view. It is held privately and exposed only through getRoot,
     * unlike the child views, which are public final fields.
     */
    private final FrameLayout root;
    /**
     * headerText, titleText, subtitleText and detailText are the first four lookups in bind and
     * the first four children passed to the constructor.
     */
    public final TextView headerText;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView detailText;
    /**
     * rowOne through rowFour are LinearLayouts; rowFour is declared apart from the other three and
     * sits after valueFive in the constructor.
     */
    public final LinearLayout rowOne;
    public final LinearLayout rowTwo;
    public final LinearLayout rowThree;
    public final LinearLayout contentOne;
    public final FrameLayout frameOne;
    public final LinearLayout sectionTwo;
    public final FrameLayout frameTwo;
    /**
     * The media3 player surface from the layout; this binding only finds it and does not attach a
     * player.
     */
    public final PlayerView playerView;
    public final ProgressBar progressBar;
    /**
     * valueOne to valueEleven are all TextViews whose field order, constructor order and lookup
     * order differ, so match them by their IdResIds constant, not by position.
     */
    public final TextView valueOne;
    public final TextView valueTwo;
    public final TextView valueThree;
    public final TextView valueFour;
    public final TextView valueFive;
    public final LinearLayout rowFour;
    public final LinearLayout sectionOne;
    public final ScrollView scrollView;
    /**
     * iconOne to iconFive are looked up one after another right after scrollView; iconSix and
     * iconSeven come from separately named locals.
     */
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;
    public final ImageView iconFour;
    public final ImageView iconFive;
    public final TextView valueSix;
    public final TextView valueSeven;
    public final TextView valueEight;
    /**
     * labelOne to labelFour are TextViews looked up as one consecutive run in bind.
     */
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final TextView labelFour;
    public final LinearLayout contentTwo;
    public final ScrollView contentScroll;
    /**
     * Declared before iconSix, matching the constructor's parameter order; bind fills it from the
     * view whose ID is playerDetailIconSeven.
     */
    public final ImageView iconSeven;
    public final ImageView iconSix;
    /**
     * sectionOne to sectionThree are LinearLayouts looked up almost back to back, with frameOne
     * between the first and second.
     */
    public final LinearLayout sectionThree;
    public final TextView valueNine;
    public final TextView valueTen;
    public final TextView valueEleven;

    /**
     * Only bind calls this, and it passes children in this exact parameter order, which differs
     * from the order bind looks them up. Since many neighbouring parameters share a type, a
     * swapped argument would still compile and silently mix up fields.
     */
    private PlayerDetailBinding(FrameLayout root, TextView headerText, TextView titleText, TextView subtitleText,
                                TextView detailText, LinearLayout rowOne, LinearLayout rowTwo, LinearLayout rowThree,
                                LinearLayout contentOne, FrameLayout frameOne, LinearLayout sectionTwo,
                                FrameLayout frameTwo, PlayerView playerView, ProgressBar progressBar,
                                TextView valueOne, TextView valueTwo, TextView valueThree, TextView valueFour,
                                TextView valueFive, LinearLayout rowFour, LinearLayout sectionOne, ScrollView scrollView,
                                ImageView iconOne, ImageView iconTwo, ImageView iconThree, ImageView iconFour,
                                ImageView iconFive, TextView valueSix, TextView valueSeven, TextView valueEight,
                                TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour,
                                LinearLayout contentTwo, ScrollView contentScroll, ImageView iconSeven, ImageView iconSix,
                                LinearLayout sectionThree, TextView valueNine, TextView valueTen,
                                TextView valueEleven) {
        // The constructor only stores references and does no null checks, relying on bind to have
        // rejected missing views.
        this.root = root;
        this.headerText = headerText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.contentOne = contentOne;
        this.frameOne = frameOne;
        this.sectionTwo = sectionTwo;
        this.frameTwo = frameTwo;
        this.playerView = playerView;
        this.progressBar = progressBar;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
        this.rowFour = rowFour;
        this.sectionOne = sectionOne;
        this.scrollView = scrollView;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.iconFour = iconFour;
        this.iconFive = iconFive;
        this.valueSix = valueSix;
        this.valueSeven = valueSeven;
        this.valueEight = valueEight;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.contentTwo = contentTwo;
        this.contentScroll = contentScroll;
        this.iconSeven = iconSeven;
        this.iconSix = iconSix;
        this.sectionThree = sectionThree;
        this.valueNine = valueNine;
        this.valueTen = valueTen;
        this.valueEleven = valueEleven;
    }

    /**
     * Returns the same FrameLayout that bind received, cast but otherwise untouched.
     */
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Convenience form for callers without a parent: with no container, the inflater has nothing
     * from which to derive the root's layout params, and nothing is attached.
     */
    public static PlayerDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PlayerDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater does not add the root. Attaching, if
        // requested, happens in the next step via addView, which needs a non-null parent or it
        // throws NullPointerException.
        View root = inflater.inflate(LayoutResIds.playerDetail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any attach, so if a child is missing, the root has already been
        // added to parent when the exception is thrown.
        return bind(root);
    }

    /**
     * Looks up each required child under rootView by ID, casts it to its widget type and throws on
     * the first absence, so later lookups are never reached once one fails. A view of the wrong
     * type throws ClassCastException at its cast instead.
     */
    public static PlayerDetailBinding bind(View rootView) {
        // The error always names the earliest absent ID in this sequence, starting with
        // headerText.
        int headerId = IdResIds.playerDetailHeaderText;
        TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, headerId);
        if (headerText == null) {
            throwMissingId(rootView, headerId);
        }
        int titleId = IdResIds.playerDetailTitleText;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, titleId);
        if (titleText == null) {
            throwMissingId(rootView, titleId);
        }
        int subtitleId = IdResIds.playerDetailSubtitleText;
        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, subtitleId);
        if (subtitleText == null) {
            throwMissingId(rootView, subtitleId);
        }
        int detailId = IdResIds.playerDetailDetailText;
        TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, detailId);
        if (detailText == null) {
            throwMissingId(rootView, detailId);
        }
        int rowOneId = IdResIds.playerDetailRowOne;
        LinearLayout rowOne = (LinearLayout) ViewBindings.findChildViewById(rootView, rowOneId);
        if (rowOne == null) {
            throwMissingId(rootView, rowOneId);
        }
        int rowTwoId = IdResIds.playerDetailRowTwo;
        LinearLayout rowTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, rowTwoId);
        if (rowTwo == null) {
            throwMissingId(rootView, rowTwoId);
        }
        int rowThreeId = IdResIds.playerDetailRowThree;
        LinearLayout rowThree = (LinearLayout) ViewBindings.findChildViewById(rootView, rowThreeId);
        if (rowThree == null) {
            throwMissingId(rootView, rowThreeId);
        }
        int rowFourId = IdResIds.playerDetailRowFour;
        LinearLayout rowFour = (LinearLayout) ViewBindings.findChildViewById(rootView, rowFourId);
        if (rowFour == null) {
            throwMissingId(rootView, rowFourId);
        }
        // The layout has two ScrollViews; this one uses playerDetailScrollView, and the other,
        // contentScroll, is the last lookup.
        int scrollId = IdResIds.playerDetailScrollView;
        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, scrollId);
        if (scrollView == null) {
            throwMissingId(rootView, scrollId);
        }
        int iconOneId = IdResIds.playerDetailIconOne;
        ImageView iconOne = (ImageView) ViewBindings.findChildViewById(rootView, iconOneId);
        if (iconOne == null) {
            throwMissingId(rootView, iconOneId);
        }
        int iconTwoId = IdResIds.playerDetailIconTwo;
        ImageView iconTwo = (ImageView) ViewBindings.findChildViewById(rootView, iconTwoId);
        if (iconTwo == null) {
            throwMissingId(rootView, iconTwoId);
        }
        int iconThreeId = IdResIds.playerDetailIconThree;
        ImageView iconThree = (ImageView) ViewBindings.findChildViewById(rootView, iconThreeId);
        if (iconThree == null) {
            throwMissingId(rootView, iconThreeId);
        }
        int iconFourId = IdResIds.playerDetailIconFour;
        ImageView iconFour = (ImageView) ViewBindings.findChildViewById(rootView, iconFourId);
        if (iconFour == null) {
            throwMissingId(rootView, iconFourId);
        }
        int iconFiveId = IdResIds.playerDetailIconFive;
        ImageView iconFive = (ImageView) ViewBindings.findChildViewById(rootView, iconFiveId);
        if (iconFive == null) {
            throwMissingId(rootView, iconFiveId);
        }
        // frameFour here holds the ImageView found under playerDetailIconSix, and the constructor
        // call passes it into the iconSix field.
        int frameFourId = IdResIds.playerDetailIconSix;
        ImageView frameFour = (ImageView) ViewBindings.findChildViewById(rootView, frameFourId);
        if (frameFour == null) {
            throwMissingId(rootView, frameFourId);
        }
        // Likewise, frameThree is the ImageView under playerDetailIconSeven and ends up in
        // iconSeven.
        int frameThreeId = IdResIds.playerDetailIconSeven;
        ImageView frameThree = (ImageView) ViewBindings.findChildViewById(rootView, frameThreeId);
        if (frameThree == null) {
            throwMissingId(rootView, frameThreeId);
        }
        int labelOneId = IdResIds.playerDetailLabelOne;
        TextView labelOne = (TextView) ViewBindings.findChildViewById(rootView, labelOneId);
        if (labelOne == null) {
            throwMissingId(rootView, labelOneId);
        }
        int labelTwoId = IdResIds.playerDetailLabelTwo;
        TextView labelTwo = (TextView) ViewBindings.findChildViewById(rootView, labelTwoId);
        if (labelTwo == null) {
            throwMissingId(rootView, labelTwoId);
        }
        int labelThreeId = IdResIds.playerDetailLabelThree;
        TextView labelThree = (TextView) ViewBindings.findChildViewById(rootView, labelThreeId);
        if (labelThree == null) {
            throwMissingId(rootView, labelThreeId);
        }
        int labelFourId = IdResIds.playerDetailLabelFour;
        TextView labelFour = (TextView) ViewBindings.findChildViewById(rootView, labelFourId);
        if (labelFour == null) {
            throwMissingId(rootView, labelFourId);
        }
        int sectionOneId = IdResIds.playerDetailSectionOne;
        LinearLayout sectionOne = (LinearLayout) ViewBindings.findChildViewById(rootView, sectionOneId);
        if (sectionOne == null) {
            throwMissingId(rootView, sectionOneId);
        }
        // frameOne and frameTwo are the only FrameLayout children; the root itself is a
        // FrameLayout too, cast separately in the constructor call.
        int frameOneId = IdResIds.playerDetailFrameOne;
        FrameLayout frameOne = (FrameLayout) ViewBindings.findChildViewById(rootView, frameOneId);
        if (frameOne == null) {
            throwMissingId(rootView, frameOneId);
        }
        int sectionTwoId = IdResIds.playerDetailSectionTwo;
        LinearLayout sectionTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, sectionTwoId);
        if (sectionTwo == null) {
            throwMissingId(rootView, sectionTwoId);
        }
        int sectionThreeId = IdResIds.playerDetailSectionThree;
        LinearLayout sectionThree = (LinearLayout) ViewBindings.findChildViewById(rootView, sectionThreeId);
        if (sectionThree == null) {
            throwMissingId(rootView, sectionThreeId);
        }
        int frameTwoId = IdResIds.playerDetailFrameTwo;
        FrameLayout frameTwo = (FrameLayout) ViewBindings.findChildViewById(rootView, frameTwoId);
        if (frameTwo == null) {
            throwMissingId(rootView, frameTwoId);
        }
        // The PlayerView cast requires the layout element at this ID to be a media3 PlayerView or
        // a subclass.
        int playerViewId = IdResIds.playerDetailPlayerView;
        PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(rootView, playerViewId);
        if (playerView == null) {
            throwMissingId(rootView, playerViewId);
        }
        // progressBar is a plain android.widget.ProgressBar, and binding leaves its state
        // untouched.
        int progressId = IdResIds.playerDetailProgressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, progressId);
        if (progressBar == null) {
            throwMissingId(rootView, progressId);
        }
        // The value fields are fetched in the order one, four, five, three, two, eleven, six,
        // seven, eight, ten, nine; this order only decides which missing ID gets reported first.
        int valueOneId = IdResIds.playerDetailValueOne;
        TextView valueOne = (TextView) ViewBindings.findChildViewById(rootView, valueOneId);
        if (valueOne == null) {
            throwMissingId(rootView, valueOneId);
        }
        int valueFourId = IdResIds.playerDetailValueFour;
        TextView valueFour = (TextView) ViewBindings.findChildViewById(rootView, valueFourId);
        if (valueFour == null) {
            throwMissingId(rootView, valueFourId);
        }
        int valueFiveId = IdResIds.playerDetailValueFive;
        TextView valueFive = (TextView) ViewBindings.findChildViewById(rootView, valueFiveId);
        if (valueFive == null) {
            throwMissingId(rootView, valueFiveId);
        }
        int valueThreeId = IdResIds.playerDetailValueThree;
        TextView valueThree = (TextView) ViewBindings.findChildViewById(rootView, valueThreeId);
        if (valueThree == null) {
            throwMissingId(rootView, valueThreeId);
        }
        int valueTwoId = IdResIds.playerDetailValueTwo;
        TextView valueTwo = (TextView) ViewBindings.findChildViewById(rootView, valueTwoId);
        if (valueTwo == null) {
            throwMissingId(rootView, valueTwoId);
        }
        int valueElevenId = IdResIds.playerDetailValueEleven;
        TextView valueEleven = (TextView) ViewBindings.findChildViewById(rootView, valueElevenId);
        if (valueEleven == null) {
            throwMissingId(rootView, valueElevenId);
        }
        int valueSixId = IdResIds.playerDetailValueSix;
        TextView valueSix = (TextView) ViewBindings.findChildViewById(rootView, valueSixId);
        if (valueSix == null) {
            throwMissingId(rootView, valueSixId);
        }
        int valueSevenId = IdResIds.playerDetailValueSeven;
        TextView valueSeven = (TextView) ViewBindings.findChildViewById(rootView, valueSevenId);
        if (valueSeven == null) {
            throwMissingId(rootView, valueSevenId);
        }
        int valueEightId = IdResIds.playerDetailValueEight;
        TextView valueEight = (TextView) ViewBindings.findChildViewById(rootView, valueEightId);
        if (valueEight == null) {
            throwMissingId(rootView, valueEightId);
        }
        int valueTenId = IdResIds.playerDetailValueTen;
        TextView valueTen = (TextView) ViewBindings.findChildViewById(rootView, valueTenId);
        if (valueTen == null) {
            throwMissingId(rootView, valueTenId);
        }
        int valueNineId = IdResIds.playerDetailValueNine;
        TextView valueNine = (TextView) ViewBindings.findChildViewById(rootView, valueNineId);
        if (valueNine == null) {
            throwMissingId(rootView, valueNineId);
        }
        int contentOneId = IdResIds.playerDetailContentOne;
        LinearLayout contentOne = (LinearLayout) ViewBindings.findChildViewById(rootView, contentOneId);
        if (contentOne == null) {
            throwMissingId(rootView, contentOneId);
        }
        int contentTwoId = IdResIds.playerDetailContentTwo;
        LinearLayout contentTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, contentTwoId);
        if (contentTwo == null) {
            throwMissingId(rootView, contentTwoId);
        }
        // Last lookup: when it succeeds, all forty-one children are non-null and the binding can
        // be built.
        int contentScrollId = IdResIds.playerDetailContentScroll;
        ScrollView contentScroll = (ScrollView) ViewBindings.findChildViewById(rootView, contentScrollId);
        if (contentScroll == null) {
            throwMissingId(rootView, contentScrollId);
        }
        // Arguments follow the constructor's order, not the lookup order above. For example,
        // contentOne, found near the end, is the ninth argument counting the root, and frameThree
        // precedes frameFour to fill iconSeven and then iconSix.
        return new PlayerDetailBinding((FrameLayout) rootView, headerText, titleText, subtitleText, detailText,
                rowOne, rowTwo, rowThree, contentOne, frameOne, sectionTwo, frameTwo, playerView, progressBar,
                valueOne, valueTwo, valueThree, valueFour, valueFive, rowFour, sectionOne, scrollView, iconOne,
                iconTwo, iconThree, iconFour, iconFive, valueSix, valueSeven, valueEight, labelOne, labelTwo,
                labelThree, labelFour, contentTwo, contentScroll, frameThree, frameFour, sectionThree,
                valueNine, valueTen, valueEleven);
    }

    /**
     * Never returns normally. It resolves the ID to its full resource name, which throws
     * Resources.NotFoundException instead if the resources do not know the ID, and otherwise
     * throws NullPointerException with that name appended to the fixed message.
     */
    private static void throwMissingId(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
