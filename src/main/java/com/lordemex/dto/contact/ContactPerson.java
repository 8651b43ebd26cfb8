/*
 * Holds one contact person as a serializable bean: a position used for ordering, name parts, a
 * numeric title, a flag for system messages, two phone numbers, an e-mail address and a person id.
 * Jackson fills it through the no-arg constructor and setters and skips unknown JSON properties,
 * while the full constructor sets every field at once. Instances sort by position through
 * compareTo, so a sorted list puts contacts with a position first, in ascending order, and those
 * without one after them.
 */
package com.lordemex.dto.contact;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Represent contact person data model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactPerson implements Serializable, Comparable<ContactPerson> {

	private static final long serialVersionUID = 6197380535465911134L;

	/**
	 * Boxed so it can be null, and a null position is what compareTo treats as having no position,
	 * sorting it last.
	 */
	private Integer position;

	private String firstName;

	private String lastName;

	/**
	 * Primitive, so a JSON document without a title leaves it at 0 rather than null.
	 */
	private int title;

	private boolean receiveSystemMessages;

    private String phoneNumber;

    private String mobilePhoneNumber;

	private String emailAddress;

	/**
	 * Boxed, so it stays null when neither the constructor argument nor the JSON supplies it.
	 */
	private Long personId;

    public ContactPerson() {
    }

    public ContactPerson(Integer position, String firstName, String lastName, int title,
                         boolean receiveSystemMessages, String phoneNumber,
                         String mobilePhoneNumber, String emailAddress, Long personId) {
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
     * Orders by position; contacts without a position come last.
     */
    @Override
    public int compareTo(ContactPerson person) {
        // Example: positions 2 and 5 give a negative result through Integer.compareTo; 3 against
        // null gives -1, null against 3 gives 1, and two nulls give 0, so contacts without a
        // position keep their relative order under a stable sort such as Collections.sort. A null
        // argument throws NullPointerException at person.getPosition().
        if(this.position!=null && person.getPosition()!=null){
            return this.position.compareTo(person.getPosition());
        } else if(this.position!=null && person.getPosition()==null){
            return -1;
        } else if(this.position==null && person.getPosition()!=null){
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        // Quotes the string fields but not position, title, the flag or personId, so a null string
        // shows as 'null' in quotes and a null number as plain null.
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
}
