package com.lannotia.aplistener.messages;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The constructor defaults stay in place for any field missing from the JSON.
 */
public class QueryNodeResult {
    @SerializedName("Name")
    public String name;
    @SerializedName("StatusCode")
    public int statusCode;
    /**
     * Keep prevents shrinking from removing or renaming this field, which reflection-based Gson
     * needs.
     */
    @Keep
    @SerializedName("DataType")
    public String dataType;
    @SerializedName("DataFormat")
    public int dataFormat;
    @SerializedName("Data")
    public String data;

    public QueryNodeResult() {
        this.name = "";
        this.statusCode = 0;
        this.dataType = "";
        this.dataFormat = 0;
        this.data = "";
    }
}
