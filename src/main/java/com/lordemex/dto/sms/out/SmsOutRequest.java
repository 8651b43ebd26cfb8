/*
 * Mutable, serializable holder for one outgoing SMS request: the home id, destination and sender
 * numbers, message text, request id, reference, service account id and an optional parent request
 * id. It is filled either through the all-field constructor or through the no-argument constructor
 * followed by setters; nothing here checks or normalizes the values.
 */
package com.lordemex.dto.sms.out;

import java.io.Serializable;

public class SmsOutRequest implements Serializable {
    /**
     * Java serialization compares this value when reading, so changing it makes instances written
     * earlier unreadable.
     */
    private static final long serialVersionUID = 7127025111225426168L;
    /**
     * A primitive int, so after the no-argument constructor it reads 0 rather than null.
     */
    private int homeId;
    private String destinationNumber;
    private String senderNumber;
    private String message;
    private String requestId;
    private String reference;
    private String serviceAccountId;
    /**
     * Boxed Long so "no parent request" can be null, unlike homeId.
     */
    private Long parentIdRequest;
    public SmsOutRequest(){}

    /**
     * Most parameters are Strings in a fixed order, so swapping destinationNumber and senderNumber
     * still compiles; callers must keep this order.
     */
    public SmsOutRequest(int homeId, String destinationNumber, String senderNumber, String message, String requestId, String reference, String serviceAccountId, Long parentIdRequest) {
        this.homeId = homeId;
        this.destinationNumber = destinationNumber;
        this.senderNumber = senderNumber;
        this.message = message;
        this.requestId = requestId;
        this.reference = reference;
        this.serviceAccountId = serviceAccountId;
        this.parentIdRequest = parentIdRequest;
    }

    public int getHomeId() {
        return homeId;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public String getRequestId() {
        return requestId;
    }

    public Long getParentIdRequest() {
        return parentIdRequest;
    }

    public String getReference() {
        return reference;
    }

    public String getServiceAccountId() {
        return serviceAccountId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public String getSenderNumber() {
        return senderNumber;
    }

    public void setSenderNumber(String senderNumber) {
        this.senderNumber = senderNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDestinationNumber(String destinationNumber) {
        this.destinationNumber = destinationNumber;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setServiceAccountId(String serviceAccountId) {
        this.serviceAccountId = serviceAccountId;
    }

    public void setParentIdRequest(Long parentIdRequest) {
        this.parentIdRequest = parentIdRequest;
    }

    @Override
    public String toString() {
        // Leaves out senderNumber and message, so the text shows the routing ids but not the
        // number sent from or the body.
        return "SmsOutRequest{" +
                "homeId=" + homeId +
                ", destinationNumber='" + destinationNumber + '\'' +
                ", requestId='" + requestId + '\'' +
                ", reference='" + reference + '\'' +
                ", serviceAccountId='" + serviceAccountId + '\'' +
                ", parentIdRequest=" + parentIdRequest +
                '}';
    }
}
