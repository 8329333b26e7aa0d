/*
 * Wraps a response status as a serializable pair of Strings, a code id and an SMS gateway notice,
 * each with a plain getter and setter.
 */
package com.sollanor.ui.entity;

import java.io.Serializable;

public class ReturnResult implements Serializable {

    /**
     * Fixed serialization version; changing it stops older serialized forms from deserializing.
     */
    private static final long serialVersionUID = -793507971198457650L;
    /*
     * Return result code
     */
    private String codeID;
    private String smsGatewayNotice;

    public String getCodeID() {
        return codeID;
    }

    public void setCodeID(String codeID) {
        this.codeID = codeID;
    }

    public String getSmsGatewayNotice() {
        return smsGatewayNotice;
    }

    public void setSmsGatewayNotice(String smsGatewayNotice) {
        this.smsGatewayNotice = smsGatewayNotice;
    }


    @Override
    public String toString() {
        return "ReturnResult [codeID=" + codeID + ", smsGatewayNotice="
                + smsGatewayNotice + "]";
    }

}
