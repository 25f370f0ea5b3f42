package com.garrolor.dt.commons.event;

/**
 * Indicates that that the overview page was just entered.
 * 
 */
public class OverviewPageEnteredEvent implements Event
{

}
