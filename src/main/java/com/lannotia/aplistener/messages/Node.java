package com.lannotia.aplistener.messages;

/**
 * Names of the nodes that a GET query asks for, and the data types their results carry.
 */
public final class Node {

    public static final class Name {
        public static final String Assist_Session_Collaboration_Participants = "Assist.Session.Collaboration.Participants";
        public static final String Assist_Device_Capabilities = "Assist.Device.Capabilities";
        public static final String Assist_Device_Information = "Assist.Device.Information";
    }

    public static final class DataType {
        public static final String Assist_Device_Capabilities = "Assist.Device.Capabilities";
        public static final String Assist_Device_Information = "Assist.Device.Information";
    }
}
