/*
 * Carries a single InvitationCode String, null until set, with no validation in its setter.
 */
package com.daldevia.model;

public class GetInvitationCodeResponseDTO {

    private String InvitationCode;

    public String getInvitationCode() {
        return InvitationCode;
    }

    public void setInvitationCode(String InvitationCode) {
        this.InvitationCode = InvitationCode;
    }
}
