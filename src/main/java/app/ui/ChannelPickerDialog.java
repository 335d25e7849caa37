/*
 * Shows a dialog listing channels, each row with the text from ChannelName.getInit and a logo
 * requested from the channel's URL, and reports the row the user clicks. The constructor stores
 * the list, the title and onPick. onCreate then inflates the binding, sizes a transparent window,
 * sets the title and attaches a ChannelAdapter whose rows call a local ChannelClickHandler. A
 * click hands the Channel to onPick and then dismisses the dialog. After the list is attached, a
 * posted task gives focus to the view the layout manager returns for position 0.
 */
package app.ui;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import coil.request.ImageRequest;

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

import kotlin.Unit;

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
    private final Function1 onPick;

    public ChannelPickerDialog(Context context, List channels, String title, Function1 onPick) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(channels, "channels");
        Intrinsics.checkNotNullParameter(onPick, "onPick");
        this.channels = channels;
        this.title = title;
        this.onPick = onPick;
    }

    /**
     * Static accessor that lets the local ChannelClickHandler inside onCreate reach onPick.
     */
    public static final Function1 getOnPick(ChannelPickerDialog dialog) {
        return dialog.onPick;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ChannelPickerBinding inflated = ChannelPickerBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflated, "inflate(...)");
        this.binding = inflated;
        ChannelPickerBinding fallback = null;
        if (inflated == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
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
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            // Width comes from DeviceUtils with factor 0.46. Height is 72% of the display height,
            // truncated by the int cast: 1080 px gives 777.6 and so 777.
            sizeWindow.setLayout(deviceUtils.getScaledWidth(context, 0.46),
                    (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.72));
        }
        ChannelPickerBinding bindingA = this.binding;
        if (bindingA == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingA = null;
        }
        TextView titleView = bindingA.textTitle;
        String titleText = this.title;
        titleView.setText(titleText == null ? "" : titleText);
        ChannelPickerBinding bindingB = this.binding;
        if (bindingB == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingB = null;
        }
        // A LinearLayoutManager built from a context lays rows out vertically, and the focus task
        // below needs this manager to be set.
        bindingB.recyclerChannels.setLayoutManager(new LinearLayoutManager(getContext()));
        ChannelPickerBinding bindingC = this.binding;
        if (bindingC == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            bindingC = null;
        }
        final class ChannelClickHandler extends kotlin.jvm.internal.Lambda implements Function1 {
            ChannelClickHandler() {
                super(1);
            }

            /**
             * onPick runs first and dismiss afterwards, so the callback runs while the dialog is
             * still showing.
             */
            public final void onChannelSelected(Channel channel) {
                Intrinsics.checkNotNullParameter(channel, "channel");
                ChannelPickerDialog.getOnPick(ChannelPickerDialog.this).invoke(channel);
                ChannelPickerDialog.this.dismiss();
            }

            @Override
            public Object invoke(Object o) {
                onChannelSelected((Channel) o);
                return Unit.INSTANCE;
            }
        }
        bindingC.recyclerChannels.setAdapter(new ChannelAdapter(channels, new ChannelClickHandler()));
        ChannelPickerBinding bindingD = this.binding;
        if (bindingD == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            fallback = bindingD;
        }
        // Once the list is laid out, move focus to the first channel.
        fallback.recyclerChannels.post(() -> {
            ChannelPickerBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }
            // This runs later on the view's queue; if there is no layout manager or position 0 has no
            // view, nothing receives focus.
            RecyclerView.LayoutManager layoutManager = binding.recyclerChannels.getLayoutManager();
            if (layoutManager != null) {
                View view = layoutManager.findViewByPosition(0);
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
    private static final class ChannelAdapter extends RecyclerView.Adapter {
        private final List channels;
        private final Function1 onClick;

        public ChannelAdapter(List items, Function1 onClick) {
            super();
            Intrinsics.checkNotNullParameter(items, "items");
            Intrinsics.checkNotNullParameter(onClick, "onClick");
            this.channels = items;
            this.onClick = onClick;
        }

        public void bindItem(ChannelViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            holder.bind((Channel) channels.get(position), onClick);
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            ChannelItemBinding2 itemBinding = ChannelItemBinding2.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            Intrinsics.checkNotNullExpressionValue(itemBinding, "inflate(...)");
            return new ChannelViewHolder(itemBinding);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ChannelViewHolder) holder, position);
        }

        public static final class ChannelViewHolder extends RecyclerView.ViewHolder {
            private final ChannelItemBinding2 binding;

            public ChannelViewHolder(ChannelItemBinding2 binding) {
                super(binding.getRoot());
                Intrinsics.checkNotNullParameter(binding, "binding");
                this.binding = binding;
            }

            /**
             * Every call rewrites the name, requests the new logo and replaces the click listener,
             * so a recycled row keeps nothing from its previous channel.
             */
            public final void bind(Channel channel, Function1 onClick) {
                Intrinsics.checkNotNullParameter(channel, "channel");
                Intrinsics.checkNotNullParameter(onClick, "onClick");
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
                Intrinsics.checkNotNullExpressionValue(logoView, "imageChannel");
                String logoUrl = channel.getLogoUrl();
                // Builds a request from the logo URL with the image view as target and submits it
                // through Coil's image loader.
                coil.Coil.imageLoader(logoView.getContext()).enqueue(new ImageRequest.Builder(logoView.getContext()).data(logoUrl).target(logoView).build());
                // The listener captures this channel, so a click reports the channel bound most
                // recently to the row.
                binding.getRoot().setOnClickListener(view -> onClick.invoke(channel));
            }
        }
    }
}
