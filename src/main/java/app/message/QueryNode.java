package app.message;

import com.google.gson.annotations.SerializedName;

/**
 * One node asked for in a GET query; answered by a QueryNodeResult of the same name.
 */
public class QueryNode {
    @SerializedName("Name")
    public String name = "";
    @SerializedName("DataFormat")
    public int format = 0;
}
