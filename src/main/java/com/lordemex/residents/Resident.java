/*
 * A mutable record of one account user that travels three ways: Jackson and Gson fill it from the
 * portal JSON, and writeToParcel with the Parcel constructor passes it between screens. The parcel
 * layout is fixed as two ints, nine strings, the state name, two more strings, then the location
 * time as a long, and both methods must keep that order. A null state and a null time are encoded
 * with sentinel values, because the primitive parcel calls cannot carry null.
 */
package com.lordemex.residents;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.sql.Timestamp;

/**
 * A user of the alarm account as the portal sends it (resident/basic, resident/auth,
 * resident/basic/current). Read by Jackson and Gson, handed between screens as a Parcelable.
 * Password and secret question/answer are only filled in by the edit screen before a save.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Resident implements Parcelable {

    /**
     * Location state of a resident; the name is the JSON value ({@code toString()} is sent as
     * {@code atHome} by the location update).
     */
    public enum State {
        AT_HOME,
        NOT_AT_HOME,
        UNKNOWN
    }

    /**
     * Primitive int, so it is 0 when the JSON lacks it.
     */
    private int residentId;
    /**
     * The title is an int code, not text; its values are not defined in this class.
     */
    private int title;
    private String firstName;
    private String lastName;
    private String userName;
    /**
     * Written into the parcel as a plain string, like every other string field.
     */
    private String password;
    private String mobileNumber;
    private String emailAddress;
    private String pinCode;
    private String secretQuestion;
    private String secretAnswer;
    /**
     * May be null as well as UNKNOWN, and the parcel code keeps the two apart.
     */
    private State state;
    private String imgUrl;
    private String keyFobId;
    /**
     * Only getTime() milliseconds go through the parcel, so any nanoseconds below the millisecond
     * are dropped on the way.
     */
    private Timestamp locationChangeTime;

    public Resident() {

    }

    protected Resident(Parcel in) {
        residentId = in.readInt();
        title = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        userName = in.readString();
        password = in.readString();
        mobileNumber = in.readString();
        emailAddress = in.readString();
        pinCode = in.readString();
        secretQuestion = in.readString();
        secretAnswer = in.readString();
        String stateName = in.readString();
        // A null string restores a null state; any other text must be exactly AT_HOME, NOT_AT_HOME
        // or UNKNOWN, or valueOf throws IllegalArgumentException.
        state = stateName == null ? null : State.valueOf(stateName);
        imgUrl = in.readString();
        keyFobId = in.readString();
        long time = in.readLong();
        // Long.MIN_VALUE marks a null time; any other value, including 0 (1970-01-01 UTC), becomes
        // a Timestamp.
        locationChangeTime = time == Long.MIN_VALUE ? null : new Timestamp(time);
    }

    public static final Creator<Resident> CREATOR = new Creator<Resident>() {
        @Override
        public Resident createFromParcel(Parcel in) {
            return new Resident(in);
        }

        @Override
        public Resident[] newArray(int size) {
            return new Resident[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(residentId);
        dest.writeInt(title);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(mobileNumber);
        dest.writeString(emailAddress);
        dest.writeString(pinCode);
        dest.writeString(secretQuestion);
        dest.writeString(secretAnswer);
        // The name() text is written, not the ordinal, so reordering the enum constants does not
        // change what is read back.
        dest.writeString(state == null ? null : state.name());
        dest.writeString(imgUrl);
        dest.writeString(keyFobId);
        // Writes Long.MIN_VALUE for a null time because writeLong cannot carry null; this must
        // match the check in the Parcel constructor.
        dest.writeLong(locationChangeTime == null ? Long.MIN_VALUE : locationChangeTime.getTime());
    }

    public int getResidentId() {
        return residentId;
    }

    public void setResidentId(int residentId) {
        this.residentId = residentId;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getSecretQuestion() {
        return secretQuestion;
    }

    public void setSecretQuestion(String secretQuestion) {
        this.secretQuestion = secretQuestion;
    }

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public void setSecretAnswer(String secretAnswer) {
        this.secretAnswer = secretAnswer;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getKeyFobId() {
        return keyFobId;
    }

    public void setKeyFobId(String keyFobId) {
        this.keyFobId = keyFobId;
    }

    public Timestamp getLocationChangeTime() {
        return locationChangeTime;
    }

    public void setLocationChangeTime(Timestamp locationChangeTime) {
        this.locationChangeTime = locationChangeTime;
    }
}
