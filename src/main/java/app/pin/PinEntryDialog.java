/*
 * Runs a keypad dialog that asks for the existing four-digit PIN and invokes onSuccess when
 * AdultContentChecker accepts it. Digit keys fill buffer, and the fourth digit schedules verifyPin
 * for 120 ms later. The submit button calls verifyPin at once and cancels the pending run held in
 * pendingVerify. A correct PIN dismisses the dialog before onSuccess runs. A wrong one shows the
 * error text and clears the entry for another try, and this dialog keeps no count of attempts. A
 * hint view is shown only while the default PIN is set.
 */
package app.pin;

import app.ui.binding.PinDialogBinding;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public final class PinEntryDialog extends Dialog {
    private app.ui.binding.PinDialogBinding binding;
    /**
     * Invoked with no arguments after a correct PIN, once dismiss has been called; a null callback
     * throws in the constructor.
     */
    private final kotlin.jvm.functions.Function0 onSuccess;
    /**
     * Digits typed so far, at most four; emptied after each rejected entry.
     */
    private final StringBuilder buffer;
    /**
     * Delayed verification last posted on the root view, kept so verifyPin can remove it when
     * submit runs first; null when nothing is pending.
     */
    private Runnable pendingVerify;

    private static final void onBackspaceClick(PinEntryDialog dialog, View v) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.deleteLast();
    }

    private static final void onSubmitClick(PinEntryDialog dialog, View v) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.verifyPin();
    }
    /**
     * Removes the last digit; on an empty buffer nothing changes and the dots are not redrawn.
     */
    private final void deleteLast() {
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
            refreshDots();
        }
    }
    /**
     * Removes any pending delayed call first, so an entry reached by both the timer and the submit
     * button is checked only once.
     */
    private final void verifyPin() {
        if (pendingVerify != null) {
            binding.getRoot().removeCallbacks(pendingVerify);
            pendingVerify = null;
        }
        // There is no length check here, so a submit press with fewer than four digits sends the
        // partial entry to checkPin, and a rejected one shows the error and clears the dots.
        if (app.security.AdultContentChecker.INSTANCE.checkPin(getContext(), buffer.toString())) {
            // Dismiss comes before onSuccess, so the callback runs after the dialog has been asked
            // to close.
            dismiss();
            onSuccess.invoke();
        } else {
            PinDialogBinding binding2 = binding;
            if (binding2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            // errorText is made visible with the text the layout already gives it; this dialog
            // never sets that text.
            binding2.errorText.setVisibility(android.view.View.VISIBLE);
            buffer.setLength(0);
            refreshDots();
        }
    }

    /**
     * Redraws the four dots from the buffer length: dot i is filled when i is less than the
     * length. Example: with three digits, dot0 to dot2 are filled and dot3 is empty.
     */
    private final void refreshDots() {
        PinDialogBinding binding2 = binding;
        PinDialogBinding binding3 = null;
        if (binding2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        android.view.View[] dots = new android.view.View[]{binding2.dot0, binding.dot1, binding.dot2, (android.view.View) null};
        PinDialogBinding binding4 = binding;
        if (binding4 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            binding3 = binding4;
        }
        dots[3] = binding3.dot3;
        // One filled dot per entered digit
        int i = 0;
        for (Object item$iv : kotlin.collections.CollectionsKt.listOf(dots)) {
            int i2 = i + 1;
            if (i < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
            }
            android.view.View circle = (android.view.View) item$iv;
            circle.setBackgroundResource(i < buffer.length() ? app.resources.DrawableResIds.pin_dot_filled : app.resources.DrawableResIds.pin_dot_empty);
            i = i2;
        }
    }

    /**
     * A click on tv appends c through appendDigit; the listener holds this dialog.
     */
    private final void bindKey(android.widget.TextView tv, char c) {
        tv.setOnClickListener(v -> appendDigit(this, c));
    }

    /**
     * Gives key5 focus; onCreate posts this so it runs after onCreate has returned.
     */
    private static final void focusKeypad(PinEntryDialog dialog) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
        PinDialogBinding binding2 = dialog.binding;
        if (binding2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        binding2.key5.requestFocus();
    }
    private static final void appendDigit(PinEntryDialog dialog, char digit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
        // A full buffer ignores further digits, including presses during the 120 ms wait before
        // verification.
        if (dialog.buffer.length() >= 4) return;
        PinDialogBinding binding2 = dialog.binding;
        PinDialogBinding binding3 = null;
        if (binding2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        // Hides any earlier error as soon as a new digit arrives.
        binding2.errorText.setVisibility(android.view.View.INVISIBLE);
        dialog.buffer.append(digit);
        dialog.refreshDots();
        // Exactly four digits schedules verification 120 ms later, so the fourth dot is drawn
        // filled before the entry is checked. Example: keys 9, 8, 7, 6 fill all four dots, then
        // verifyPin runs and either dismisses or clears them.
        if (dialog.buffer.length() == 4) {
            PinDialogBinding binding4 = dialog.binding;
            if (binding4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                binding3 = binding4;
            }
            dialog.pendingVerify = () -> verifyDelayed(dialog);
            binding3.getRoot().postDelayed(dialog.pendingVerify, 120L);
        }
    }

    private static final void verifyDelayed(PinEntryDialog dialog) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.verifyPin();
    }
    /**
     * A null context or callback throws here; buffer starts empty.
     */
    public PinEntryDialog(android.content.Context context, kotlin.jvm.functions.Function0 onSuccess) {
        super(context);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        this.onSuccess = onSuccess;
        buffer = new java.lang.StringBuilder();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the keypad layout shared with PinChangeDialog; binding must be set before any
        // handler below can run, since every handler reads it.
        PinDialogBinding inflated = PinDialogBinding.inflate(getLayoutInflater());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflated, "inflate(...)");
        binding = inflated;
        if (binding == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflated = null;
        }
        setContentView(inflated.getRoot());
        android.view.Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        android.view.Window window2 = getWindow();
        if (window2 != null) {
            // Width is whatever getScaledWidth returns for the factor 0.34, and height wraps the
            // content.
            window2.setLayout(app.layout.DeviceUtils.instance.getScaledWidth(getContext(), 0.34), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The hint view becomes visible only while AdultContentChecker reports the default PIN;
        // otherwise it keeps the visibility set in the layout.
        if (app.security.AdultContentChecker.INSTANCE.isDefaultPin(getContext())) {
            PinDialogBinding binding2 = binding;
            if (binding2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.pinHint.setVisibility(android.view.View.VISIBLE);
        }
        PinDialogBinding binding3 = binding;
        if (binding3 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding3 = null;
        }
        android.widget.TextView key0 = binding3.key0;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key0, "key0");
        // Keys 0 to 9 are each bound to their own digit character through bindKey, following the
        // same pattern ten times.
        bindKey(key0, '0');
        PinDialogBinding binding4 = binding;
        if (binding4 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding4 = null;
        }
        android.widget.TextView key1 = binding4.key1;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key1, "key1");
        bindKey(key1, '1');
        PinDialogBinding binding5 = binding;
        if (binding5 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding5 = null;
        }
        android.widget.TextView key2 = binding5.key2;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key2, "key2");
        bindKey(key2, '2');
        PinDialogBinding binding6 = binding;
        if (binding6 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding6 = null;
        }
        android.widget.TextView key3 = binding6.key3;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key3, "key3");
        bindKey(key3, '3');
        PinDialogBinding binding7 = binding;
        if (binding7 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding7 = null;
        }
        android.widget.TextView key4 = binding7.key4;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key4, "key4");
        bindKey(key4, '4');
        PinDialogBinding binding8 = binding;
        if (binding8 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding8 = null;
        }
        android.widget.TextView key5 = binding8.key5;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key5, "key5");
        bindKey(key5, '5');
        PinDialogBinding binding9 = binding;
        if (binding9 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding9 = null;
        }
        android.widget.TextView key6 = binding9.key6;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key6, "key6");
        bindKey(key6, '6');
        PinDialogBinding binding10 = binding;
        if (binding10 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding10 = null;
        }
        android.widget.TextView key7 = binding10.key7;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key7, "key7");
        bindKey(key7, '7');
        PinDialogBinding binding11 = binding;
        if (binding11 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding11 = null;
        }
        android.widget.TextView key8 = binding11.key8;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key8, "key8");
        bindKey(key8, '8');
        PinDialogBinding binding12 = binding;
        if (binding12 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding12 = null;
        }
        android.widget.TextView key9 = binding12.key9;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key9, "key9");
        bindKey(key9, '9');
        PinDialogBinding binding13 = binding;
        if (binding13 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding13 = null;
        }
        // Backspace removes one digit; submit checks whatever has been typed so far without
        // waiting for four digits.
        binding13.backspace.setOnClickListener(v -> onBackspaceClick(this, v));
        PinDialogBinding binding14 = binding;
        if (binding14 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding14 = null;
        }
        binding14.submit.setOnClickListener(v -> onSubmitClick(this, v));
        // Draws all four dots empty before any input, because nothing else sets their state at
        // start.
        refreshDots();
        PinDialogBinding binding15 = binding;
        if (binding15 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding15 = null;
        }
        // Posting defers the focus request until after onCreate returns, so key5 starts with focus
        // once the dialog is showing.
        binding15.key5.post(() -> focusKeypad(this));
    }
}
