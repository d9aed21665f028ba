// Stand-in for io.branch.referral.BranchError (Branch SDK, not served here).
package io.branch.referral;

public class BranchError {

    public static final int ERR_BRANCH_REDEEM_REWARD = -107;

    private final String errorMessage;

    public BranchError(String failMsg, int statusCode) {
        // statusCode is dropped in this stub; the Branch SDK keeps it for getErrorCode().
        errorMessage = failMsg;
    }

    public String getMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
