/*
 * Maps each message to one of four view types and binds all of them onto one row layout, showing
 * or hiding its parts per type. resolveViewType picks the type from the message's class.
 * bindTypedItem first hides every part and then turns on the ones that type needs, aligning the
 * row by whether the sender is the current user. Sender photos come from a map the caller sets,
 * keyed by uid as text.
 */
package com.ximalaya.kidknowledge.pages.chat.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.ChatMediaMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.CustomMessage;
import com.ximalaya.ting.android.liveim.chatroom.message.ISendStateMessage;
import com.ximalaya.ting.android.liveim.entity.ImMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat tabs' message list: the history placeholder the fragments keep at index 0, text and
 * picture messages with their sender's name and photo (the user's own on the right, with a resend
 * button when sending failed), and room notices. Clicks on a picture or the resend button reach the
 * multi-item listener; a long press on a row reaches the long-click listener.
 */
public class ChatMessageAdapter extends MultiTypeRecyclerAdapter<ImMessage, ChatMessageAdapter.MessageHolder> {
    /**
     * Anything that is not a picture, chat or custom message falls back to this type and is drawn
     * as an empty row.
     */
    public static final int TYPE_PLACEHOLDER = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_NOTICE = 3;

    /**
     * The current user's uid; rows this user sent are aligned to the end.
     */
    private final long userId;
    /** Sender photos by uid (as text). */
    private Map<String, String> photos = new HashMap<>();

    public ChatMessageAdapter(Context context, List<ImMessage> messages, long userId) {
        super(context, messages);
        this.userId = userId;
    }

    @Override
    protected void initialize() {
        // All four types share one layout and holder; the type only decides which views
        // bindTypedItem shows.
        setViewType(TYPE_PLACEHOLDER, R.layout.item_chat_message, MessageHolder.class);
        setViewType(TYPE_TEXT, R.layout.item_chat_message, MessageHolder.class);
        setViewType(TYPE_PICTURE, R.layout.item_chat_message, MessageHolder.class);
        setViewType(TYPE_NOTICE, R.layout.item_chat_message, MessageHolder.class);
    }

    public void setPhotos(Map<String, String> photos) {
        // Replaces the map rather than merging into it. Null is allowed and hides every photo.
        // Rows already drawn keep their old photos until they are bound again.
        this.photos = photos;
    }

    @Override
    protected int resolveViewType(int position, ImMessage item) {
        // The picture test comes first, so a message that matches both the media and the chat
        // class is drawn as a picture.
        if (item instanceof ChatMediaMessage) {
            return TYPE_PICTURE;
        }
        if (item instanceof ChatMessage) {
            return TYPE_TEXT;
        }
        if (item instanceof CustomMessage) {
            return TYPE_NOTICE;
        }
        return TYPE_PLACEHOLDER;
    }

    @Override
    protected void bindTypedItem(MessageHolder holder, ImMessage item, int position, int viewType) {
        // Holders are recycled across types, so every part is hidden and the alignment reset
        // before each bind; without this, a notice could keep a previous row's picture or resend
        // button.
        holder.avatarView.setVisibility(View.GONE);
        holder.nameView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
        holder.pictureView.setVisibility(View.GONE);
        holder.resendView.setVisibility(View.GONE);
        holder.layout.setGravity(Gravity.START);
        // Notices are centred text with no name or photo.
        if (viewType == TYPE_NOTICE) {
            holder.layout.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(((CustomMessage) item).content);
            return;
        }
        if (viewType == TYPE_PLACEHOLDER) {
            return;
        }
        // Only picture and text rows reach this cast.
        ChatMessage message = (ChatMessage) item;
        long senderUid = message.getSenderUid();
        // Own messages move to the end side; others keep the start alignment set above.
        if (senderUid == userId) {
            holder.layout.setGravity(Gravity.END);
        }
        holder.nameView.setVisibility(View.VISIBLE);
        // The name view is shown even when the sender is null, with no text.
        holder.nameView.setText(message.mSender != null ? message.mSender.nickName : null);
        // Looked up by the uid as text, e.g. uid 1024 uses the key "1024"; with no entry the
        // avatar stays hidden.
        String photo = photos == null ? null : photos.get(String.valueOf(senderUid));
        if (photo != null) {
            holder.avatarView.setVisibility(View.VISIBLE);
            Glide.with(holder.avatarView).load(photo).into(holder.avatarView);
        }
        if (viewType == TYPE_PICTURE) {
            holder.pictureView.setVisibility(View.VISIBLE);
            Glide.with(holder.pictureView).load(((ChatMediaMessage) message).url).into(holder.pictureView);
            // A picture tap goes to the adapter's shared click handling with this row's position
            // and message.
            bindClickListener(holder.pictureView, holder, position, item);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(message.mMsgContent);
        }
        // Only messages that report a send state can show resend, and only when that state is
        // failed.
        if (message instanceof ISendStateMessage
                && ((ISendStateMessage) message).getSendState() == ISendStateMessage.STATE_FAILED) {
            holder.resendView.setVisibility(View.VISIBLE);
            bindClickListener(holder.resendView, holder, position, item);
        }
        // The long-press handler is bound only when a listener is set.
        if (onItemLongClickListener != null) {
            bindLongClickListener(holder.itemView, holder, position, item);
        }
    }

    @Override
    protected void dispatchTypedItemClick(View view, MessageHolder holder, int position, ImMessage item, int viewType) {
    }

    public static class MessageHolder extends RecyclerView.ViewHolder {
        public final LinearLayout layout;
        public final ImageView avatarView;
        public final TextView nameView;
        public final TextView contentView;
        public final ImageView pictureView;
        public final View resendView;

        public MessageHolder(View itemView) {
            super(itemView);
            // The row's root must be a LinearLayout, since its gravity is set directly.
            layout = (LinearLayout) itemView;
            avatarView = itemView.findViewById(R.id.chat_avatar);
            nameView = itemView.findViewById(R.id.chat_name);
            contentView = itemView.findViewById(R.id.chat_content);
            pictureView = itemView.findViewById(R.id.chat_picture);
            resendView = itemView.findViewById(R.id.chat_resend);
        }
    }
}
