package com.torbedor.iReader.ui.fragment;

/**
 * One message group's list, opened from a group of the message center.
 */
public class MessageListFragment extends MessageBaseFragment {

    public MessageListFragment() {
    }

    @Override
    public boolean isGroupList() {
        return true;
    }
}
