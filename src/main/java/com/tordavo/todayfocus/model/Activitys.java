package com.tordavo.todayfocus.model;

/**
 * An event row of the circle list: the same row as "my events" (Game), from activity/list.
 */
public class Activitys extends Game {
}
