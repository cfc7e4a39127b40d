package com.selnedor;

/**
 * What a {@link NoticePanel} shows: an input value with its detail and extra values, a message,
 * a footer and a link target, and whether it is verified and activated. It is the panel's data
 * only and grants nothing.
 */
public class Notice {
    private final String inputValue;
    private final String detailValue;
    private final String extraValue;
    private final String message;
    private final String messageDetail;
    private final String footerText;
    private final String linkTarget;
    private final boolean verified;
    private boolean activated;

    public Notice(String inputValue, String detailValue, String extraValue, String message, String messageDetail,
                  String footerText, String linkTarget, boolean verified, boolean activated) {
        this.inputValue = inputValue;
        this.detailValue = detailValue;
        this.extraValue = extraValue;
        this.message = message;
        this.messageDetail = messageDetail;
        this.footerText = footerText;
        this.linkTarget = linkTarget;
        this.verified = verified;
        this.activated = activated;
    }

    /** True when it has an input value to show. */
    public boolean isLoaded() {
        return inputValue != null;
    }

    public String getInputValue() { return inputValue; }
    public String getDetailValue() { return detailValue; }
    public String getExtraValue() { return extraValue; }
    public String getMessage() { return message; }
    public String getMessageDetail() { return messageDetail; }
    public String getFooterText() { return footerText; }
    public String getLinkTarget() { return linkTarget; }
    public boolean isVerified() { return verified; }
    public boolean isActivated() { return activated; }

    /** Marks the notice as activated, once its link was followed. */
    public void activate() {
        activated = true;
    }
}
