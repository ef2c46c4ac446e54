/*
 * Shows an AlertDialog whose title, message and button labels are string resource ids. The Builder
 * puts the ids into the fragment's arguments, which survive recreation, and sets the listener
 * directly on the field, which does not. When the field is empty, onAttach then takes the host
 * context as the listener. Button clicks and cancelling go to whichever listener is set at that
 * moment.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.alertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * An alert dialog built from string resources. The resources are kept in the arguments; the
 * listener is the one set on the Builder, else (after recreation) the host when it listens.
 */
public class NativeAlertView extends DialogFragment {

    /**
     * Argument keys for the resource ids. An id of 0, which is what getInt returns for a key never
     * set, means that part of the dialog is left out.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";

    private NativeAlertListener listener;

    public interface NativeAlertListener {
        void onPositiveButtonSelected();

        void onNegativeButtonSelected();

        void onNeutralButtonSelected();

        void onCanceled();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps a listener given by the Builder and uses the host only when none was given or the
        // fragment was recreated.
        if (listener == null && context instanceof NativeAlertListener) {
            listener = (NativeAlertListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (args.getInt(TITLE) != 0) {
            builder.setTitle(args.getInt(TITLE));
        }
        if (args.getInt(MESSAGE) != 0) {
            builder.setMessage(args.getInt(MESSAGE));
        }
        if (args.getInt(POSITIVE) != 0) {
            // The lambda reads the listener field when clicked, not when the dialog is built, so a
            // listener set later by onAttach is still reached.
            builder.setPositiveButton(args.getInt(POSITIVE), (dialog, which) -> listener.onPositiveButtonSelected());
        }
        if (args.getInt(NEGATIVE) != 0) {
            builder.setNegativeButton(args.getInt(NEGATIVE), (dialog, which) -> listener.onNegativeButtonSelected());
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling covers back presses and taps outside the dialog; the positive and negative
        // buttons dismiss it without calling onCancel.
        listener.onCanceled();
    }

    public static class Builder {
        private final Bundle args = new Bundle();
        private NativeAlertListener listener;

        public Builder(Context context) {
        }

        public Builder setTitle(int title) {
            args.putInt(TITLE, title);
            return this;
        }

        public Builder setMessage(int message) {
            args.putInt(MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int text) {
            args.putInt(POSITIVE, text);
            return this;
        }

        public Builder setNegativeButton(int text) {
            args.putInt(NEGATIVE, text);
            return this;
        }

        public Builder setListener(NativeAlertListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeAlertView create() {
            NativeAlertView view = new NativeAlertView();
            view.setArguments(args);
            view.listener = listener;
            return view;
        }
    }
}
