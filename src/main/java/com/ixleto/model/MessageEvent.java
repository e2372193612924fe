/*
 * Event object carrying a single name string. The static constants are the names this code
 * defines, and a receiver tells events apart by comparing getName() with them. The name can also
 * be changed after construction through setName.
 */
package com.ixleto.model;

public class MessageEvent {
    /**
     * Plain string constants, so compare names with equals rather than ==, because a string built
     * elsewhere with the same text need not be the same object.
     */
    public static final String FINISH_PROGRESS_DIALOG = "FINISH_PROGRESS_DIALOG";
    public static final String OPEN_YOUTUBE = "OPEN_YOUTUBE";
    public static final String OPEN_FB = "OPEN_FB";
    public static final String RECREATE_FRAGMENT_SEND_FAX = "RECREATE_FRAGMENT_SEND_FAX";
    public static final String SHOW_AGENT_HOME = "SHOW_AGENT_HOME";
    public static final String REQUEST_STARTS = "REQUEST_STARTS";
    public static final String REQUEST_ENDS = "REQUEST_ENDS";
    public static final String START_ANIMATION = "START_ANIMATION";
    public static final String CAN_BACK = "CAN_BACK";
    public static final String FAIL_LOGIN = "FAIL_LOGIN";
    public static final String CHANGE_LOGO = "CHANGE_LOGO";
    public static final String HIDE_DATE_PICKER = "HIDE_DATE_PICKER";
    public static final String LOCK_VIEWPAGER = "LOCK_VIEWPAGER";
    public static final String UNLOCK_VIEWPAGER = "UNLOCK_VIEWPAGER";

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MessageEvent(String name) {
        this.name = name;
    }
}
