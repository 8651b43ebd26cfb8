/*
 * Carries the body, subject, user address and sender of an e-mail as four strings, set together by
 * the constructor or one by one through setters. Unlike the other DTOs here it has no
 * @JsonIgnoreProperties, so Jackson with default settings rejects JSON holding properties it does
 * not know.
 */
package com.lordemex.dto.email;

import java.io.Serializable;

/**
 * Dto object for an e-mail request.
 */
public class EmailRequest implements Serializable{
	private static final long serialVersionUID = 5938891685346689743L;
	
	private String body;
    private String subject;
    private String userEmail;
    private String from;

    public EmailRequest() {
    }

    public EmailRequest(String body, String subject, String userEmail, String from) {
        this.body = body;
        this.subject = subject;
        this.userEmail = userEmail;
        this.from = from;
    }
    
	public void setBody(String body) {
		this.body = body;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getBody() {
		return body;
	}

	public String getSubject() {
		return subject;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getFrom() {
		return from;
	}

    @Override
    public String toString() {
        // Prints the whole body, so the log line grows with the message text.
        return "EmailRequest{" +
                "body='" + body + '\'' +
                ", subject='" + subject + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", from='" + from + '\'' +
                '}';
    }
}
