package com.lannotia.aplistener.messages;

import app.logging.Logger;

import com.google.gson.GsonBuilder;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * SerializedName sets the JSON keys.
 */
public class ChatMessages {

	@SerializedName("Messages")
	public ArrayList<Chat> messages = new ArrayList<>();
	@SerializedName("Handle")
	public String handle;


	/**
	 * from, to and type are shorts, so JSON numbers outside -32768..32767 fail to parse.
	 */
	public static class Chat{
		@SerializedName("from")
		public short from;
		@SerializedName("to")
		public short to;
		@SerializedName("type")
		public short type;
		@SerializedName("message")
		public String msgContent;
		@SerializedName("id")
		public String id;


		public String serialize(){
			return new GsonBuilder().create().toJson(this, getClass());
		}
		/**
		 * Returns null on malformed input instead of throwing.
		 */
		public static Chat deserialize(String str){
			try{
				return new GsonBuilder().create().fromJson(str, Chat.class);
			}
			catch (Exception e){
				Logger.logException(e);
				return null;
			}
		}
	}


}
