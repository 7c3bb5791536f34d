/*
 * Binds one chat message record into a row of three text views that are looked up once in the
 * constructor and reused on every bind. The sender from getFrom goes to the first view, the
 * payload bytes decoded as UTF-8 go to the message view, and the timestamp goes to the third view
 * as 12-hour clock time. Buzz messages get a fixed text colour and all others get the colours
 * captured at construction. The reset matters because RecyclerView reuses holders, and a row that
 * once showed a buzz would otherwise keep that colour.
 */
package app.remote.ui;

import app.audit.store.ChatMessageData;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.icu.text.SimpleDateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.Locale;

import message.MessageType2;

import org.jetbrains.annotations.NotNull;

public final class ChatMessageViewHolder extends RecyclerView.ViewHolder {
   @NotNull
   private final View itemView;
   @NotNull
   private final TextView timeView;
   @NotNull
   private final TextView messageText;
   @NotNull
   private final TextView timestampView;
   private final ColorStateList defaultTextColors;

   public ChatMessageViewHolder(@NotNull View view) {
      super(view);
      Intrinsics.checkNotNullParameter(view, "view");
      this.itemView = view;
      View child = view.findViewById(2131362154);
      Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
      this.timeView = (TextView)child;
      child = view.findViewById(2131362152);
      Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
      this.messageText = (TextView)child;
      // This is read before any bind has changed the colour, so it holds the layout's own text
      // colours, which the non-buzz branch restores.
      this.defaultTextColors = this.messageText.getTextColors();
      child = view.findViewById(2131362153);
      Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
      this.timestampView = (TextView)child;
   }

   public final void bind(@NotNull ChatMessageData chatMessage) {
      Intrinsics.checkNotNullParameter(chatMessage, "chatMessage");
      this.timeView.setText(chatMessage.getFrom());
      String messageString = new String(chatMessage.getMessageData(), Charsets.UTF_8);
      this.messageText.setText(messageString);
      // Locale.ENGLISH keeps the AM/PM marker in English whatever the device locale is.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);
      // Date treats getTimeStamp as milliseconds since the epoch, and the formatter shows it in
      // the device's default time zone.
      this.timestampView.setText(simpleDateFormat.format(new Date(chatMessage.getTimeStamp())));
      // The stored int is compared with the enum ordinal, so stored values must follow the
      // declaration order of MessageType2.
      if (chatMessage.getMessageType() == MessageType2.BUZZ.ordinal()) {
         Resources resources = this.itemView.getContext().getResources();
         this.messageText.setTextColor(resources.getColor(2131099691, resources.newTheme()));
      } else {
         this.messageText.setTextColor(this.defaultTextColors);
      }

   }
}
