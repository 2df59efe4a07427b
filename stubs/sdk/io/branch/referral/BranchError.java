/*
 * Stand-in for Branch's BranchError: the message of a failed Branch request.
 */
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
