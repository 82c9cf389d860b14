package com.tordavo.todayfocus.model;

/**
 * A participant of an event.
 */
public class Join_List {
    private String pic;

    public String getPic() {
        return pic;
    }
}
