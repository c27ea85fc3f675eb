package com.talvebex.listener;

/**
 * Posted while the album pages scroll.
 */
public class AlbumScrollEvent {
}
