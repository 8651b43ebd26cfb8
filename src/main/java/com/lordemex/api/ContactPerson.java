/*
 * Holds one contact person: name, a numeric title, phone numbers, email, a flag for system
 * messages, a sort position and an id. It moves between Android components through a Parcel.
 * writeToParcel and the Parcel constructor handle the nine fields in the same order, and CREATOR
 * calls that constructor. clone builds a field-by-field copy through the setters. compareTo orders
 * by position.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactPerson implements Parcelable, Cloneable {

    /**
     * Boxed so it can be null, meaning no position; compareTo places such entries last.
     */
    private Integer position;
    private String firstName;
    private String lastName;
    private int title;
    private boolean receiveSystemMessages;
    private String phoneNumber;
    private String mobilePhoneNumber;
    private String emailAddress;
    /**
     * Boxed so it can be null, and parcelled with writeValue so that null survives the round trip.
     */
    private Long personId;

    public ContactPerson() {

    }

    public ContactPerson(Integer position, String firstName, String lastName, int title, boolean receiveSystemMessages, String phoneNumber, String mobilePhoneNumber, String emailAddress, Long personId) {
        this.position = position;
        this.firstName = firstName;
        this.lastName = lastName;
        this.title = title;
        this.receiveSystemMessages = receiveSystemMessages;
        this.phoneNumber = phoneNumber;
        this.mobilePhoneNumber = mobilePhoneNumber;
        this.emailAddress = emailAddress;
        this.personId = personId;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getPosition() {
        return position;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getTitle() {
        return title;
    }

    public void setReceiveSystemMessages(boolean receiveSystemMessages) {
        this.receiveSystemMessages = receiveSystemMessages;
    }

    public boolean isReceiveSystemMessages() {
        return receiveSystemMessages;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getPersonId() {
        return personId;
    }

    /**
     * Orders by position; an entry without a position sorts after one that has a position.
     *
     * @param another the contact person to compare to this instance.
     * @return a negative integer, zero or a positive integer as this instance
     * sorts before, equal to or after {@code another}.
     */
    public int compareTo(com.lordemex.dto.contact.ContactPerson another) {
        // When both positions are set, the Integer comparison decides; for example, 2 against 5
        // gives a negative result. Two missing positions count as equal, so their relative order
        // is left to the sort.
        if (position != null && another.getPosition() != null) {
            return position.compareTo(another.getPosition());
        } else if (position != null && another.getPosition() == null) {
            return -1;
        } else if (position == null && another.getPosition() != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "ContactPerson{" +
                "position=" + position +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", title=" + title +
                ", receiveSystemMessages=" + receiveSystemMessages +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", mobilePhoneNumber='" + mobilePhoneNumber + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", personId=" + personId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before the value, so a null Integer can be written and read
        // back as null, which writeInt could not do.
        dest.writeValue(this.position);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        // title is a primitive int, written directly; the constructor reads it back at this same
        // point in the sequence.
        dest.writeInt(this.title);
        dest.writeByte(this.receiveSystemMessages ? (byte) 1 : (byte) 0);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.mobilePhoneNumber);
        dest.writeString(this.emailAddress);
        dest.writeValue(this.personId);
    }

    protected ContactPerson(Parcel in) {
        // readValue needs a class loader to rebuild the value. The cast holds because writeValue
        // put an Integer or null at this position.
        this.position = (Integer) in.readValue(Integer.class.getClassLoader());
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.title = in.readInt();
        this.receiveSystemMessages = in.readByte() != 0;
        this.phoneNumber = in.readString();
        this.mobilePhoneNumber = in.readString();
        this.emailAddress = in.readString();
        // As with position, a null personId comes back as null, and the cast matches the Long
        // written last.
        this.personId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<ContactPerson> CREATOR = new Parcelable.Creator<ContactPerson>() {
        @Override
        public ContactPerson createFromParcel(Parcel source) {
            return new ContactPerson(source);
        }

        @Override
        public ContactPerson[] newArray(int size) {
            return new ContactPerson[size];
        }
    };

    @Override
    public ContactPerson clone() {
        // Strings, Integer and Long are immutable, so copying their references gives an
        // independent copy: changing the clone through its setters leaves the original unchanged.
        ContactPerson contactPerson = new ContactPerson();
        contactPerson.setPosition(this.position);
        contactPerson.setFirstName(this.firstName);
        contactPerson.setLastName(this.lastName);
        contactPerson.setTitle(this.title);
        contactPerson.setReceiveSystemMessages(this.receiveSystemMessages);
        contactPerson.setPhoneNumber(this.phoneNumber);
        contactPerson.setMobilePhoneNumber(this.mobilePhoneNumber);
        contactPerson.setEmailAddress(this.emailAddress);
        contactPerson.setPersonId(this.personId);
        return contactPerson;
    }

}
