/*
 * Binds a chat message record into a status row made of a fixed title, the payload decoded as
 * UTF-8 and a status line. While the message state equals SENDING, the status line shows a fixed
 * string. Any other state shows the timestamp as 12-hour clock time with English AM/PM markers.
 * The row background is chosen per message type and is restored from a background captured in the
 * constructor.
 */
package app.remote.ui;

import app.audit.store.ChatMessageData;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import android.graphics.drawable.Drawable;
import android.icu.text.SimpleDateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.Locale;

import message.MessageStatus;
import message.MessageType2;

import org.jetbrains.annotations.NotNull;

public final class MessageStatusViewHolder extends RecyclerView.ViewHolder {
   @NotNull
   private final View itemView;
   @NotNull
   private final TextView titleView;
   @NotNull
   private final TextView messageText;
   @NotNull
   private final TextView statusView;
   private final Drawable defaultBackground;

   public MessageStatusViewHolder(@NotNull View view) {
      super(view);
      Intrinsics.checkNotNullParameter(view, "view");
      this.itemView = view;
      // This is read before any bind changes the background, so it is the layout's own background.
      // If the layout has none, restoring it later clears the background.
      this.defaultBackground = view.getBackground();
      View child = view.findViewById(2131362158);
      Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
      this.titleView = (TextView)child;
      child = view.findViewById(2131362155);
      Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
      this.messageText = (TextView)child;
      child = view.findViewById(2131362157);
      Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
      this.statusView = (TextView)child;
   }

   public final void bind(@NotNull ChatMessageData chatMessage) {
      Intrinsics.checkNotNullParameter(chatMessage, "chatMessage");
      // The title is a fixed string resource and does not depend on the message.
      this.titleView.setText(2132017320);
      String messageString = new String(chatMessage.getMessageData(), Charsets.UTF_8);
      this.messageText.setText(messageString);
      CharSequence statusText;
      TextView statusTarget;
      // The stored int is compared with the enum ordinal, so reordering MessageStatus would change
      // which records count as sending.
      if (chatMessage.getState() == MessageStatus.SENDING.ordinal()) {
         statusTarget = this.statusView;
         statusText = statusTarget.getContext().getString(2132017503);
         statusTarget.setText(statusText);
      } else {
         statusTarget = this.statusView;
         // A new formatter is built on every bind of a non-sending message. The timestamp is
         // treated as epoch milliseconds.
         SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);
         statusText = simpleDateFormat.format(new Date(chatMessage.getTimeStamp()));
         statusTarget.setText(statusText);
      }

      // Only buzz messages get the extra background. Other types get the row's original
      // background back.
      if (chatMessage.getMessageType() == MessageType2.BUZZ.ordinal()) {
         this.itemView.setBackgroundResource(2131230875);
      } else {
         this.itemView.setBackground(this.defaultBackground);
      }

   }
}
