// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry): a push message;
// "custom" holds the custom payload.
package com.umeng.message.entity;

public class UMessage {
    /**
     * Only the custom payload is kept in this stub; the SDK's UMessage also carries the title,
     * text and extra fields of the message.
     */
    public String custom;
}
