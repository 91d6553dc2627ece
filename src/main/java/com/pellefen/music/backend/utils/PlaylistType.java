/*
 * Three tags for a playlist's origin; their declaration order fixes their ordinals.
 */
package com.pellefen.music.backend.utils;

/**
 * Where a playlist comes from: the phone's own playlists, or the API (plain or featured).
 */
public enum PlaylistType {
    OFFLINE,
    ONLINE_DEFAULT,
    ONLINE_FEATURED
}
