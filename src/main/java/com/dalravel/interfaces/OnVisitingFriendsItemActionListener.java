/*
 * Callback contract for a friends-list row: one method for the row itself and four for its
 * contact, add, agree and invite buttons, each given that row's VisitingFriends bean.
 */
package com.dalravel.interfaces;

import com.oblania.bean.VisitingFriends;

public interface OnVisitingFriendsItemActionListener {

    public void onItemClick(VisitingFriends bean);

    public void onContactFriendsClick(VisitingFriends bean);

    public void onAddFriendsClick(VisitingFriends bean);

    public void onAgreeAddFriendsClick(VisitingFriends bean);

    public void onInvitationFriendsClick(VisitingFriends bean);
}
