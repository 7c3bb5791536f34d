package com.lannotia.aplistener.messages;

import app.logging.Logger;

import com.google.gson.GsonBuilder;

import com.google.gson.annotations.SerializedName;

public class Participants {

	/**
	 * Stays null when the JSON has no "list".
	 */
	@SerializedName("list")
	public Participant[]	participants = null;
	
	@SerializedName("host")
	public int				hostId = 0;
	
	@SerializedName("active-controller")
	public int				activeControllerId = 0;

	/**
	 * The device's own id: it sends as participant 0 and skips id 0 when sending to everyone.
	 */
	public int				selfId = 0;

	/**
	 * A null or empty list yields false.
	 */
	public boolean hasParticipant(int id) {
		if(participants != null && participants.length > 0) {
			for(Participant p : participants) {
				if(p.id == id)
					return true;
			}
		}
		return false;
	}
	
	public static class Participant {
		@SerializedName("name")
		public String 	name = "";
		
		@SerializedName("id")
		public int  	id = 0;
		
		@SerializedName("type")
		public int   	type = 0;
		
		@SerializedName("avatar")
		public String	avatar = "";

		/**
		 * A participant is known by its id, as in hasParticipant.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof Participant && ((Participant) o).id == id;
		}

		@Override
		public int hashCode() {
			return id;
		}
	}
	
    /**
     * Returns null and logs when parsing fails.
     */
    public static Participants fromJson(String json) {
        try {
            return new GsonBuilder().create().fromJson(json, Participants.class);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }


}
