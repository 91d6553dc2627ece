/*
 * A plain entry of the explore list, holding only its title text.
 */
package com.pellefen.music.backend.models;

import com.pellefen.music.backend.utils.Showable;

/**
 * A section title between the playlists of the explore list.
 */
public class Header implements Showable {

    /**
     * Starts as "" so a header built without setTitle shows an empty title, not null.
     */
    private String title = "";

    public String getTitle() {
        return title;
    }

    /**
     * Returns this so that a header can be built and titled in one expression.
     */
    public Header setTitle(String title) {
        this.title = title;
        return this;
    }
}
