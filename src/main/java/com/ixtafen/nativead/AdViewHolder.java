/*
 * Holds the views of one native-ad row in a RecyclerView and fills them from an ad item. The
 * constructor finds the image, title, brief, background and button views, and replaces a plain
 * image view with an AdImageView so shows and clicks can be reported. bind passes the item and the
 * manager's image callback to that view, sets one click handler on both the row and the button,
 * loads the image through the manager, and can apply the item's colours. A click opens the app or
 * URL, then picks the next app from the manager's per-adapter list for this row.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AdViewHolder extends RecyclerView.ViewHolder {

    public AdImageView imageView;
    public TextView title;
    public TextView brief;
    public View background;
    public View button;
    public boolean isBackgroundCardView;

    AdViewHolder(View itemView) {
        super(itemView);
        final int id = R$id.native_ad_image;
        ImageView innerImageView = itemView.findViewById(id);
        if (innerImageView instanceof AdImageView) {
            this.imageView = (AdImageView)innerImageView;
        } else {
            // swap the plain ImageView for an AdImageView at the same position
            ImageView oldView = innerImageView;
            // The new view takes the old one's index and layout params so the layout keeps its
            // shape. The id, scale type, padding and background are copied because a new view
            // starts with defaults.
            ViewGroup parent = (ViewGroup) oldView.getParent();
            int index = parent.indexOfChild(oldView);
            parent.removeView(oldView);
            this.imageView = new AdImageView(oldView.getContext());
            this.imageView.setId(id);
            this.imageView.setScaleType(oldView.getScaleType());
            this.imageView.setPadding(oldView.getPaddingLeft(), oldView.getPaddingTop(), oldView.getPaddingRight(), oldView.getPaddingBottom());
            // setBackground exists from API 16 on; older versions need the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.imageView.setBackground(oldView.getBackground());
            } else {
                //noinspection deprecation
                this.imageView.setBackgroundDrawable(oldView.getBackground());
            }
            parent.addView(this.imageView, index, oldView.getLayoutParams());
        }
        if (this.imageView == null) {
            throw new RuntimeException("miss native_ad_image");
        }
        this.title = itemView.findViewById(R$id.native_ad_title);
        this.brief = itemView.findViewById(R$id.native_ad_brief);
        this.background = itemView.findViewById(R$id.native_ad_background);
        this.button = itemView.findViewById(R$id.native_ad_button);

        // Decides in bind whether the background colour goes through setCardBackgroundColor or
        // through tintBackground.
        if (cardViewDependencyExist) {
            this.isBackgroundCardView = this.background != null && background instanceof CardView;
        }

    }

    void bind(final NativeAdWrapAdapter adapter, final AdInjectionModel.AdItem item, final AdManager manager, boolean applyColor) {
        this.imageView.setPromptApp(item);
        this.imageView.setCallback(manager.adImageCallback);

        View.OnClickListener clickListener = new View.OnClickListener() {
            // Blocks re-entry while the handler runs and is reset at its end, so later taps still
            // work.
            boolean clicked = false;

            @Override
            public void onClick(View v) {
                if (clicked) {
                    return;
                }
                clicked = true;

                final Context context = v.getContext();
                // A positive badge is cleared on the item and reported to the manager once; later
                // clicks find it at 0 and skip this.
                if (item.badge > 0) {
                    item.badge = 0;
                    manager.markClicked(item.id);
                }
                imageView.notifyClick();
                // A null or empty url opens the app by id and package; otherwise the url is
                // opened.
                if (TextUtils.isEmpty(item.url)) {
                    context.startActivity(AdIntentFactory.createAppIntent(context, item.id, item.packageName));
                } else {
                    context.startActivity(AdIntentFactory.createUrlIntent(context, item.url));
                }

                // rotate to the next app queued for this adapter
                List<AdInjectionModel.AdItem> list = manager.adapterApps.get(adapter);
                if (list != null && !list.isEmpty()) {
                    // The stored counter picks the next item round-robin, and the value read
                    // before the increment is the one used. Example: counter 4 with a list of 3
                    // selects item 1 and stores 5.
                    Integer index = manager.adapterIndexes.get(adapter);
                    manager.adapterIndexes.put(adapter, index + 1);
                    // calculate adapter item position
                    int position = getAdapterPosition();
                    AdInjectionModel.AdItem nextItem = list.get(index % list.size());
                    AdLogger.log("pending update " + nextItem.id);
                    // Records which row should show which item. The adapter is notified at once if
                    // that package is already loaded; otherwise a load is started.
                    adapter.pendingNextApp = Pair.create(position, nextItem);
                    if (manager.isLoaded(nextItem.packageName)) {
                        manager.notifyAdapterUpdate(adapter);
                    } else {
                        manager.load(nextItem.packageName);
                    }
                }

                // The outside listener runs after the app is opened and the next item is queued.
                if (adapter.adClickListener != null) {
                    adapter.adClickListener.onClick(v);
                }
                clicked = false;
            }};
        itemView.setOnClickListener(clickListener);
        if (button != null) {
            button.setOnClickListener(clickListener);
        }

        final String packageName = item.packageName;
        manager.bindImage(this.imageView, packageName);

        if (this.title != null) {
            this.title.setText(item.title);
        }
        if (this.brief != null) {
            this.brief.setText(item.brief);
        }

        // When false, the colours defined in the layout are kept.
        if (applyColor) {
            if (this.background != null) {
                if (this.isBackgroundCardView) {
                    ((CardView)this.background).setCardBackgroundColor(item.bgColor);
                } else {
                    tintBackground(this.background, item.bgColor);
                }
            }
            if (this.title != null) {
                this.title.setTextColor(item.titleColor);
            }
            if (this.brief != null) {
                this.brief.setTextColor(item.briefColor);
            }
            if (this.button != null) {
                tintBackground(this.button, item.buttonColor);
            }
        }
    }

    /**
     * SRC mode paints the existing drawable entirely in the given colour. A view with no
     * background gets a plain colour background instead.
     */
    void tintBackground(View view, int color) {
        Drawable drawable = view.getBackground();

        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                //noinspection deprecation
                view.setBackgroundDrawable(drawable);
            }
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Read by every holder's constructor before the background is treated as a CardView.
     */
    static boolean cardViewDependencyExist;
    static {
        try {
            cardViewDependencyExist = true;
        } catch (Throwable ignored) {
            cardViewDependencyExist = false;
        }
    }
}
