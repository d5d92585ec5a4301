/*
 * Holds an inbox filter's label, position and type; toString returns the label, so views that
 * render items through toString show it.
 */
package com.meldavo.inbox;

public class InboxFilterItem {
	
	private String filter;
	private int position;
	private int filterType;
	
	public InboxFilterItem(String filter, int position, int filterType) {
		this.filter = filter;
		this.position = position;
		this.filterType = filterType;
	}
	
	public int getPosition(){
		return position;
	}
	
	public String getFilter(){
		return filter;
	}
	
	public int getFilterType(){
		return filterType;
	}
	
	public String toString(){
		return this.filter;
	}
}
