package com.pellefen.music.backend.utils;

/**
 * Marks the items that the explore list (HomeGeneralAdapter) shows: playlists and headers.
 */
public interface Showable {
}
