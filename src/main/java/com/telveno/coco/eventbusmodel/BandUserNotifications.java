package com.telveno.coco.eventbusmodel;

/**
 * Posted with the tag "EVENT_EMERGENCY_CALL" when the band user starts an emergency call; it
 * carries no data.
 */
public class BandUserNotifications {
}
