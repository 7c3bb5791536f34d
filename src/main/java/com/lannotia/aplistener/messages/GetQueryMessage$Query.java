package com.lannotia.aplistener.messages;

import app.logging.Logger;

import app.message.Message;
import app.message.QueryNode;

import com.google.gson.GsonBuilder;

import com.google.gson.annotations.SerializedName;

public class GetQueryMessage$Query implements Message {
    @SerializedName("Nodes")
    public QueryNode[] nodes;
    @SerializedName("ReferenceId")
    public String referenceId;

    /**
     * Gson calls this constructor, so referenceId stays "" when the JSON omits it. Nodes stays
     * null.
     */
    public GetQueryMessage$Query() {
        this.referenceId = "";
    }

    /**
     * Returns null when parsing fails, after logging it, so callers must check for null.
     */
    public static GetQueryMessage$Query deserialize(String _this) {
        try {
            return new GsonBuilder().create().fromJson(_this, GetQueryMessage$Query.class);
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
    }

}
