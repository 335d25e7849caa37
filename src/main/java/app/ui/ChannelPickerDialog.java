/*
 * Shows a dialog listing channels, each row with the text from ChannelName.getInit and a logo
 * requested from the channel's URL, and reports the row the user clicks. The constructor stores
 * the list, the title and onPick. onCreate then inflates the binding, sizes a transparent window,
 * sets the title and attaches a ChannelAdapter whose rows call a local ChannelClickHandler. A
 * click hands the Channel to onPick and then dismisses the dialog. After the list is attached, a
 * posted task gives focus to the view the layout manager returns for position 0.
 */
package app.ui;

import F3.l_2;

import G3.k_2;

import T1.h_2;

import app.layout.DeviceUtils;
import app.ui.binding.ChannelItemBinding2;
import app.ui.binding.ChannelPickerBinding;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeno.tv.network.Channel;
import com.obmeno.tv.network.ChannelName;

import java.util.List;

import t3.v_2;

public final class ChannelPickerDialog extends Dialog {
    private ChannelPickerBinding binding;
    /**
     * The reference is stored as given, and the adapter reads this same list, so its contents at
     * bind time decide which rows appear.
     */
    private final List channels;
    /**
     * May be null, in which case onCreate shows an empty title.
     */
    private final String title;
    private final l_2 onPick;

    public ChannelPickerDialog(Context context, List channels, String title, l_2 onPick) {
        super(context);
        k_2.e(context, "context");
        k_2.e(channels, "channels");
        k_2.e(onPick, "onPick");
        this.channels = channels;
        this.title = title;
        this.onPick = onPick;
    }

    /**
     * Static accessor that lets the local ChannelClickHandler inside onCreate reach onPick.
     */
    public static final l_2 getOnPick(ChannelPickerDialog dialog) {
        return dialog.onPick;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ChannelPickerBinding inflated = ChannelPickerBinding.inflate(getLayoutInflater());
        k_2.d(inflated, "inflate(...)");
        this.binding = inflated;
        ChannelPickerBinding fallback = null;
        if (inflated == null) {
            k_2.n("binding");
            inflated = null;
        }
        setContentView(inflated.getRoot());
        Window window = getWindow();
        if (window != null) {
            // Color 0 makes the window background fully transparent, so only the inflated layout
            // is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        Window sizeWindow = getWindow();
        if (sizeWindow != null) {
            DeviceUtils deviceUtils = DeviceUtils.instance;
            Context context = getContext();
            k_2.d(context, "getContext(...)");
            // Width comes from DeviceUtils with factor 0.46. Height is 72% of the display height,
            // truncated by the int cast: 1080 px gives 777.6 and so 777.
            sizeWindow.setLayout(deviceUtils.getScaledWidth(context, 0.46),
                    (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.72));
        }
        ChannelPickerBinding bindingA = this.binding;
        if (bindingA == null) {
            k_2.n("binding");
            bindingA = null;
        }
        TextView titleView = bindingA.textTitle;
        String titleText = this.title;
        titleView.setText(titleText == null ? "" : titleText);
        ChannelPickerBinding bindingB = this.binding;
        if (bindingB == null) {
            k_2.n("binding");
            bindingB = null;
        }
        // A LinearLayoutManager built from a context lays rows out vertically, and the focus task
        // below needs this manager to be set.
        bindingB.recyclerChannels.setLayoutManager(new LinearLayoutManager(getContext()));
        ChannelPickerBinding bindingC = this.binding;
        if (bindingC == null) {
            k_2.n("binding");
            bindingC = null;
        }
        final class ChannelClickHandler extends G3.l_2 implements l_2 {
            ChannelClickHandler() {
                super(1);
            }

            /**
             * onPick runs first and dismiss afterwards, so the callback runs while the dialog is
             * still showing.
             */
            public final void onChannelSelected(Channel channel) {
                k_2.e(channel, "channel");
                ChannelPickerDialog.getOnPick(ChannelPickerDialog.this).invoke(channel);
                ChannelPickerDialog.this.dismiss();
            }

            @Override
            public Object invoke(Object o) {
                onChannelSelected((Channel) o);
                return v_2.a;
            }
        }
        bindingC.recyclerChannels.setAdapter(new ChannelAdapter(channels, new ChannelClickHandler()));
        ChannelPickerBinding bindingD = this.binding;
        if (bindingD == null) {
            k_2.n("binding");
        } else {
            fallback = bindingD;
        }
        // Once the list is laid out, move focus to the first channel.
        fallback.recyclerChannels.post(() -> {
            ChannelPickerBinding binding = this.binding;
            if (binding == null) {
                k_2.n("binding");
                binding = null;
            }
            // This runs later on the view's queue; if there is no layout manager or H(0) returns
            // null, nothing receives focus.
            RecyclerView.p_2 layoutManager = binding.recyclerChannels.getLayoutManager();
            if (layoutManager != null) {
                View view = layoutManager.H(0);
                if (view != null) {
                    view.requestFocus();
                }
            }
        });
    }

    /**
     * Binds each position of the shared channel list to a ChannelViewHolder and gives every row
     * the same onClick.
     */
    private static final class ChannelAdapter extends RecyclerView.h_2 {
        private final List channels;
        private final l_2 onClick;

        public ChannelAdapter(List items, l_2 onClick) {
            super();
            k_2.e(items, "items");
            k_2.e(onClick, "onClick");
            this.channels = items;
            this.onClick = onClick;
        }

        public void bindItem(ChannelViewHolder holder, int position) {
            k_2.e(holder, "holder");
            holder.bind((Channel) channels.get(position), onClick);
        }

        @Override
        public ChannelViewHolder w(ViewGroup parent, int viewType) {
            k_2.e(parent, "parent");
            ChannelItemBinding2 itemBinding = ChannelItemBinding2.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            k_2.d(itemBinding, "inflate(...)");
            return new ChannelViewHolder(itemBinding);
        }

        @Override
        public int e() {
            return channels.size();
        }

        @Override
        public void u(RecyclerView.G_2 holder, int position) {
            bindItem((ChannelViewHolder) holder, position);
        }

        public static final class ChannelViewHolder extends RecyclerView.G_2 {
            private final ChannelItemBinding2 binding;

            public ChannelViewHolder(ChannelItemBinding2 binding) {
                super(binding.getRoot());
                k_2.e(binding, "binding");
                this.binding = binding;
            }

            /**
             * Every call rewrites the name, requests the new logo and replaces the click listener,
             * so a recycled row keeps nothing from its previous channel.
             */
            public final void bind(Channel channel, l_2 onClick) {
                k_2.e(channel, "channel");
                k_2.e(onClick, "onClick");
                TextView nameView = binding.textName;
                ChannelName name = channel.getName();
                String initials;
                if (name != null) {
                    initials = name.getInit();
                } else {
                    initials = null;
                }
                // A null ChannelName and a null getInit result both show as empty text.
                nameView.setText(initials == null ? "" : initials);
                ImageView logoView = binding.imageChannel;
                k_2.d(logoView, "imageChannel");
                String logoUrl = channel.getLogoUrl();
                // Builds a request from the logo URL with the image view as target and submits it
                // through I1.a_2.
                I1.a_2.a(logoView.getContext()).b(new h_2.a_2(logoView.getContext()).d(logoUrl).s(logoView).a());
                // The listener captures this channel, so a click reports the channel bound most
                // recently to the row.
                binding.getRoot().setOnClickListener(view -> onClick.invoke(channel));
            }
        }
    }
}
