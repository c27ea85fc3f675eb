package com.talvebex.listener;

/**
 * Posted when a favourite is added or removed.
 */
public class FavEvent {
}
