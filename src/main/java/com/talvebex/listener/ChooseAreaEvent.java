package com.talvebex.listener;

/**
 * Posted when an area has been chosen.
 */
public class ChooseAreaEvent {
}
