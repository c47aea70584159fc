/*
 * Holds the flash chat list and its paging attributes, shared through ApplicationModel;
 * FlashChatLoader fills it and FlashChatPresenter reads it. Chats are only appended until reset,
 * which zeroes the counts, sets the page to 1 and puts in a new list.
 */
package com.sellalin.playboytvchat.user_managment.flashchat;

import com.sellalin.playboytvchat.model.DataModel;

import java.util.ArrayList;
import java.util.List;

public class FlashChatsModel extends DataModel
{
    public static final String TAG = "FlashChatsModel";
    private static final long serialVersionUID = 5774189666918257923L;

    private int     total;
    private int     returned;
    private int     page;
    private int     perPage;
    private List<FlashChatModel> chats = new ArrayList<FlashChatModel>();


    public FlashChatsModel()
    {
        super(TAG);
    }


    public void addChat(FlashChatModel chat)
    {
        chats.add(chat);
    }


    /**
     * Returns the live list, so later appends show through it until reset swaps in a new one.
     */
    public List<FlashChatModel> getChats()
    {
        return chats;
    }


    /**
     * Builds a new list of the chats without a viewed date, in their order; e.g. 3 chats with one
     * viewed give 2.
     */
    public List<FlashChatModel> getNewChats()
    {
        List<FlashChatModel> unreadChats = new ArrayList<FlashChatModel>();

        for (FlashChatModel chat : chats) {
            if (!chat.hasBeenViewed()) {
                unreadChats.add(chat);
            }
        }
        return unreadChats;
    }


    public int getPage()
    {
        return page;
    }


    public int getPerPage()
    {
        return perPage;
    }


    public int getReturned()
    {
        return returned;
    }


    public int getTotal()
    {
        return total;
    }


    public boolean hasChats()
    {
        return chats != null && chats.size() > 0;
    }


    @Override
    public void reset()
    {
        total       = 0;
        returned    = 0;
        page        = 1;
        perPage     = 0;
        // A new list rather than a clear, so a list already handed out by getChats keeps its old
        // items.
        chats       = new ArrayList<FlashChatModel>();
    }


    public void setPage(int page)
    {
        this.page = page;
    }


    public void setPerPage(int perPage)
    {
        this.perPage = perPage;
    }


    public void setReturned(int returned)
    {
        this.returned = returned;
    }


    public void setTotal(int total)
    {
        this.total = total;
    }
}
