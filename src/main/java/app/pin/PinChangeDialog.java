/*
 * Runs a keypad dialog that changes a four-digit PIN in up to three steps: the current PIN, a new
 * PIN, then the new PIN again. Digit keys fill buffer. The fourth digit schedules verifyPin for
 * 120 ms later, and the submit button calls verifyPin at once and cancels that pending run.
 * verifyPin reads step to decide what the entry means, moves step forward or back, and calls
 * refreshPrompt, which empties buffer and changes the prompt text. When AdultContentChecker
 * reports the default PIN, onCreate starts at the new-PIN step. A confirmed match saves the PIN
 * through AdultContentChecker, dismisses the dialog and then invokes onChanged.
 */
package app.pin;

import app.ui.binding.PinDialogBinding;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Entry state lives in buffer, firstPin and step on this instance only, so each new dialog starts
 * a fresh change flow.
 */
public final class PinChangeDialog extends Dialog {
    private app.ui.binding.PinDialogBinding binding;
    /**
     * Invoked with no arguments after the new PIN is saved and the dialog is dismissed; a null
     * callback throws in the constructor.
     */
    private final kotlin.jvm.functions.Function0 onChanged;
    /**
     * Digits typed in the current step, at most four; cleared on every step change and after every
     * error.
     */
    private final StringBuilder buffer;
    /**
     * Delayed verification last posted on the root view, kept so verifyPin can remove it when
     * submit runs first; null when nothing is pending.
     */
    private Runnable pendingVerify;
    /**
     * New PIN typed in the NEW step, compared with the CONFIRM entry; empty until the NEW step
     * completes.
     */
    private java.lang.String firstPin;
    /**
     * Starts as CURRENT here, but onCreate replaces it with the result of the default-PIN check.
     */
    private PinStep step;
    public PinChangeDialog(android.content.Context context, kotlin.jvm.functions.Function0 onChanged) {
        super(context);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onChanged, "onChanged");
        this.onChanged = onChanged;
        buffer = new java.lang.StringBuilder();
        firstPin = "";
        step = PinStep.CURRENT;
    }
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Inflates the keypad layout shared with PinEntryDialog; binding must be set before any
        // handler below can run, since every handler reads it.
        app.ui.binding.PinDialogBinding inflated = app.ui.binding.PinDialogBinding.inflate(getLayoutInflater());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflated, "inflate(...)");
        binding = inflated;
        if (binding == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflated = null;
        }
        setContentView(inflated.getRoot());
        android.view.Window w = getWindow();
        if (w != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            w.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        android.view.Window w2 = getWindow();
        if (w2 != null) {
            // Width is whatever getScaledWidth returns for the factor 0.34, and height wraps the
            // content.
            w2.setLayout(app.layout.DeviceUtils.instance.getScaledWidth(getContext(), 0.34), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        PinDialogBinding binding2 = binding;
        if (binding2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        // The hint view is always hidden in this dialog, while PinEntryDialog shows it when the
        // default PIN is set.
        binding2.pinHint.setVisibility(View.GONE);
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
        // Backspace removes one digit; submit checks right away, but verifyPin ignores entries
        // shorter than four digits.
        binding13.backspace.setOnClickListener(v -> onBackspaceClick(this, v));
        PinDialogBinding binding14 = binding;
        if (binding14 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding14 = null;
        }
        binding14.submit.setOnClickListener(v -> onSubmitClick(this, v));
        // With the default PIN the current-PIN step is skipped
        step = app.security.AdultContentChecker.INSTANCE.isDefaultPin(getContext()) ? PinStep.NEW : PinStep.CURRENT;
        // Runs after step is chosen so the prompt matches the starting step and all four dots
        // start empty.
        refreshPrompt();
        PinDialogBinding binding15 = binding;
        if (binding15 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding15 = null;
        }
        // Posting defers the focus request until after onCreate returns, so key5 starts with focus
        // once the dialog is showing.
        binding15.key5.post(() -> focusKeypad(this));
    }
    /**
     * Starts a fresh entry for the current step by clearing buffer, emptying all dots and setting
     * the prompt to the string for step. The error text is left untouched, so an error shown just
     * before or after stays visible.
     */
    private final void refreshPrompt() {
        buffer.setLength(0);
        refreshDots();
        PinDialogBinding binding2 = binding;
        if (binding2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        android.widget.TextView textView = binding2.prompt;
        int str;
        switch (step) {
            case CURRENT:
                str = app.resources.StringResIds.pin_current;
                break;
            case NEW:
                str = app.resources.StringResIds.pin_new;
                break;
            case CONFIRM:
                str = app.resources.StringResIds.pin_confirm;
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        textView.setText(str);
    }
    /**
     * A click on tv appends c through appendDigit; the listener holds this dialog.
     */
    private final void bindKey(android.widget.TextView tv, char c) {
        tv.setOnClickListener(v -> appendDigit(this, c));

    }
    private static final void focusKeypad(PinChangeDialog dialog) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
        PinDialogBinding binding2 = dialog.binding;
        if (binding2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        binding2.key5.requestFocus();
    }

    private static final void appendDigit(PinChangeDialog dialog, char digit) {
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
        binding2.errorText.setVisibility(View.INVISIBLE);
        dialog.buffer.append(digit);
        dialog.refreshDots();
        // Exactly four digits schedules verification 120 ms later, so the fourth dot is drawn
        // filled before the entry is checked and possibly cleared. Example: keys 1, 2, 3, 4 fill
        // all four dots, and verifyPin runs 120 ms after the last press.
        if (dialog.buffer.length() == 4) {
            PinDialogBinding binding4 = dialog.binding;
            if (binding4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                binding3 = binding4;
            }
            dialog.pendingVerify = () -> verifyDelayed(dialog);
            binding3.getRoot().postDelayed(dialog.pendingVerify, 120);
        }
    }
    private static final void verifyDelayed(PinChangeDialog dialog) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.verifyPin();
    }
    private static final void onBackspaceClick(PinChangeDialog dialog, View v) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.deleteLast();
    }

    private static final void onSubmitClick(PinChangeDialog dialog, View v) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.verifyPin();
    }
    /**
     * On an empty buffer nothing changes and the dots are not redrawn.
     */
    private final void deleteLast() {
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
            refreshDots();
        }
    }
    /**
     * Redraws the four dots from the buffer length: dot i is filled when i is less than the
     * length. Example: with two digits, dot0 and dot1 are filled and dot2 and dot3 are empty.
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
     * Removes any pending delayed call first, so one entry reached by both the 120 ms timer and
     * the submit button is checked only once. It then acts on step with the four typed digits.
     */
    private final void verifyPin() {
        if (pendingVerify != null) {
            binding.getRoot().removeCallbacks(pendingVerify);
            pendingVerify = null;
        }
        java.lang.CharSequence pin = buffer.toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pin, "toString(...)");
        String pin2 = (String) pin;
        // An early submit press with fewer than four digits does nothing and keeps the partial
        // entry.
        if (pin2.length() < 4) return;
        switch (step) {
            case CURRENT:
                // A correct current PIN moves the flow to NEW. A wrong one shows the error and
                // clears the entry but stays at CURRENT, with no count of attempts kept here.
                if (app.security.AdultContentChecker.INSTANCE.checkPin(getContext(), pin2)) {
                    step = PinStep.NEW;
                    refreshPrompt();
                    return;
                }
                showError(app.resources.StringResIds.pin_wrong);
                return;
            case NEW:
                // Any four digits are accepted here; they are kept in firstPin, and the user is
                // asked to type them again.
                firstPin = pin2.toString();
                step = PinStep.CONFIRM;
                refreshPrompt();
                return;
            case CONFIRM:
                // On a match, firstPin is saved, a short toast confirms it, and the dialog is
                // dismissed before onChanged runs.
                if (kotlin.jvm.internal.Intrinsics.areEqual(pin2, firstPin)) {
                    app.security.AdultContentChecker.INSTANCE.savePin(getContext(), firstPin);
                    android.widget.Toast.makeText(getContext(), app.resources.StringResIds.pin_saved, Toast.LENGTH_SHORT).show();
                    dismiss();
                    onChanged.invoke();
                    return;
                }
                // On a mismatch the flow returns to NEW, so both entries must be typed again.
                // refreshPrompt leaves the error text alone, so the mismatch message stays visible
                // under the NEW prompt.
                step = PinStep.NEW;
                refreshPrompt();
                showError(app.resources.StringResIds.pin_mismatch);
                return;
            default:
                return;
        }
    }

    /**
     * Shows messageRes in errorText and throws away the current entry, so all four digits must be
     * retyped; step is not changed here.
     */
    private final void showError(int messageRes) {
        PinDialogBinding binding2 = binding;
        if (binding2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        binding2.errorText.setText(messageRes);
        PinDialogBinding binding3 = binding;
        if (binding3 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding3 = null;
        }
        binding3.errorText.setVisibility(View.VISIBLE);
        buffer.setLength(0);
        refreshDots();
    }
    /**
     * The flow runs CURRENT, then NEW, then CONFIRM; CONFIRM falls back to NEW on a mismatch, and
     * CURRENT is skipped when the default PIN is set.
     */
    private enum PinStep {

        CURRENT,
        NEW,
        CONFIRM;

    }
}
