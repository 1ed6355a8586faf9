/*
 * Shows a bottom-anchored grid dialog of share channels and reports the user's pick to a panel
 * listener. The caller sets channels and listener first. setShareType then fills in channels from
 * ShareChannelResolver when none or only one were given, decides whether the title bar shows,
 * wires a callback that forwards the picked channel with the content type, and shows the dialog.
 * The inner ShareDialog builds its view in onCreate from the values handed to it, and an adapter
 * binds each channel into grid cells whose holders carry the channel for click handling.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.sharedialogimpl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.kidknowledge.sharesdk.R;
import com.ximalaya.ting.android.kidknowledge.sharesdk.SharePanel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareChannel;

import java.util.Arrays;
import java.util.List;

import static com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareContentType.ALBUM;
import static com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareContentType.LIVE;
import static com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareContentType.PERSON;
import static com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareContentType.RANK;
import static com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareContentType.SOUND;
import static com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService.ShareContentType.USER_VIP;

public class DefaultShareDialog implements SharePanel {

    /**
     * Receives onAction for a picked channel; dismiss2 clears it, and picks after that are
     * dropped.
     */
    private PanelListener shareListener;
    private ShareChannel[] shareModels;
    private ShareDialog shareDialog;

    public DefaultShareDialog(Activity context) {
        shareDialog = new ShareDialog(context);
    }

    @Override
    public void setChannels(ShareChannel[] shareChannels) {
        this.shareModels = shareChannels;
    }


    @Override
    public void setShareType(ShareService.ShareContentType shareType) {
        // A null array, or one holding a single channel, is swapped for the resolver's list, so a
        // one-element array passed to setChannels is not used as given.
        if (shareModels == null || shareModels.length == 1) {
            shareModels = ShareChannelResolver.resolveChannels(shareType);
        }

        //这些类型显示标题栏
        if (shareType == SOUND || shareType == ALBUM || shareType == PERSON || shareType == USER_VIP || shareType == LIVE || shareType == RANK) {
            shareDialog.setTitleVisible(true);
        } else {
            shareDialog.setTitleVisible(false);
        }
        // The callback captures shareType, so each pick is reported with the type passed to this
        // call. It reads shareListener at click time, so a listener set or cleared later still
        // takes effect.
        shareDialog.setItemCallback(new ItemClickCallback() {
            @Override
            public void onItemSelected(ShareChannel shareModel) {
                if (shareListener != null) {
                    shareListener.onAction(shareType, shareModel);
                }
            }
        });

        // These setters must run before show, because the dialog reads the channels and title flag
        // only in onCreate, which the platform runs on the first show of a Dialog instance.
        shareDialog.setShareModels(shareModels);
        shareDialog.show();
    }

    @Override
    public void dismiss2() {
        // Only a dialog that is currently showing is dismissed, but the listener is cleared either
        // way, so the item callback reports nothing afterward.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        shareListener = null;
    }

    @Override
    public void setListener(PanelListener panelListener) {
        this.shareListener = panelListener;
    }

    @Override
    public void show(View view) {
    }


    interface ItemClickCallback {
        void onItemSelected(ShareChannel shareChannel);
    }

    /**
     * Dialog themed by the shareDialog style. Its setters only store values, which
     * createContentView reads when the dialog is created.
     */
    static class ShareDialog extends Dialog {

        ShareDialog(@NonNull Context context) {
            super(context, R.style.shareDialog);
        }

        private ShareChannel[] shareModels;
        private LinearLayout contentLayout;
        private GridView shareGrid;
        private ItemClickCallback itemCallback;
        private View titleLayout;
        private boolean titleVisible = false;

        void setShareModels(ShareChannel[] shareChannels) {
            this.shareModels = shareChannels;
        }

        void setItemCallback(ItemClickCallback itemCallback) {
            this.itemCallback = itemCallback;
        }

        void setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, since the platform rejects
            // window features once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(createContentView());
            Window window = getWindow();
            if (window != null) {
                // Full width plus bottom gravity makes the panel span the bottom edge of the
                // screen, and the slide-up animation style is applied to the window.
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(layoutParams);
                window.setWindowAnimations(R.style.PopupWindowFromButtomAnimation);
            }
        }

        private View createContentView() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            contentLayout = (LinearLayout) inflater.inflate(R.layout.share_grid, null);
            shareGrid = contentLayout.findViewById(R.id.main_share_grid);
            titleLayout = contentLayout.findViewById(R.id.share_dialog_title_layout);
            contentLayout.findViewById(R.id.main_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            if (titleVisible) {
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            // The grid gets an adapter and click handling only for two or more channels; with zero
            // or one, it stays empty.
            if (shareModels != null && shareModels.length > 1) {
                List<ShareChannel> temp = Arrays.asList(shareModels);
                ShareGridAdapter gridAdapter = new ShareGridAdapter(inflater, temp);
                shareGrid.setAdapter(gridAdapter);

                shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The holder set on the cell in getView identifies the channel, and cells
                        // without one are ignored.
                        Object tag = view == null ? null : view.getTag();
                        if (tag == null || !(tag instanceof ShareItemHolder)) {
                            return;
                        }
                        ShareItemHolder holder = (ShareItemHolder) tag;
                        // The callback has to run before dismiss, because dismiss nulls
                        // itemCallback and the pick would otherwise be lost.
                        if (itemCallback != null) {
                            itemCallback.onItemSelected(holder.shareModel);
                        }
                        dismiss();
                    }
                });
            }
            return contentLayout;
        }

        /**
         * Clearing itemCallback means any tap handled after closing reports nothing to the panel.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            if (itemCallback != null) {
                itemCallback = null;
            }
        }

        static class ShareGridAdapter extends BaseAdapter {
            LayoutInflater inflater;
            List<ShareChannel> shareModels;

            ShareGridAdapter(LayoutInflater inflater, List<ShareChannel> shareModels) {
                this.inflater = inflater;
                this.shareModels = shareModels;
            }

            @Override
            public int getCount() {
                return shareModels != null ? shareModels.size() : 0;
            }

            @Override
            public Object getItem(int i) {
                // Returns null for positions at or past the end, for example position 3 in a
                // three-channel list.
                return shareModels == null || getCount() == 0 || i >= shareModels.size() ? null : shareModels.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View itemView, ViewGroup viewGroup) {
                ShareItemHolder tag;
                // Recycled cells reuse the holder from their view tag. The channel is rebound on
                // every call, so a reused cell reports the channel it now shows, not the one it
                // was created for.
                ShareChannel shareModel = shareModels.get(i);
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.share_pannel_grid_item, viewGroup, false);
                    tag = new ShareItemHolder(itemView, shareModel);
                    itemView.setTag(tag);
                } else {
                    tag = (ShareItemHolder) itemView.getTag();
                }
                tag.titleView.setText(shareModel.label);
                tag.iconView.setImageResource(shareModel.iconRes);
                tag.shareModel = shareModel;
                return itemView;
            }
        }

        /**
         * Holds a cell's title and icon views plus the channel it currently shows, which the click
         * listener reads back from the view tag.
         */
        static class ShareItemHolder {
            TextView titleView;
            TouchableImageView iconView;
            ShareChannel shareModel;

            ShareItemHolder(View itemView, ShareChannel shareModel) {
                this.shareModel = shareModel;
                this.titleView = itemView.findViewById(R.id.share_title);
                this.iconView = itemView.findViewById(R.id.share_icon);
            }
        }

    }
}
