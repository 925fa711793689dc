/*
 * Lazily built lookup from a channel to its secondary channel, filled once by the constructor.
 * Channels 1 to 9 map to the channel plus four, and 10 to 13 map to null. getSecondaryChannel
 * returns null both for those and for any channel missing from the table, so null alone cannot
 * tell them apart.
 */
package com.elnetro.ubee.ubee.util;

import java.util.HashMap;
import java.util.Map;

public class SecondaryChannelGetter {

	/**
	 * Field initializers run before this body, so channels and the map already exist when the
	 * table is filled.
	 */
	private SecondaryChannelGetter(){
		initSecondaryChannels();
	}
	
	public static SecondaryChannelGetter getInstance(){
		if(instance==null){
			instance = new SecondaryChannelGetter();
		}
		return instance;
	}
	
	public Integer getSecondaryChannel(int channel){
		Integer secondaryChannel = null;
		
		// Example: 6 matches key 6 and returns 10, while 0 or 14 match nothing and return null.
		for(Integer key : secondaryChannels_W40above.keySet()){
			if(channel == key.intValue()){
				secondaryChannel = secondaryChannels_W40above.get(key);
				break;
			}
		}
		
		return secondaryChannel;
	}
	
	
	private void initSecondaryChannels(){
		for(int i=0;i<channels.length;i++){
			int channel = channels[i];
			switch (channel) {
			case 1:
				secondaryChannels_W40above.put(channel, 5);
				break;
			case 2:
				secondaryChannels_W40above.put(channel, 6);
				break;
			case 3:
				secondaryChannels_W40above.put(channel, 7);
				break;
			case 4:
				secondaryChannels_W40above.put(channel, 8);
				break;
			case 5:
				secondaryChannels_W40above.put(channel, 9);
				break;
			case 6:
				secondaryChannels_W40above.put(channel, 10);
				break;
			case 7:
				secondaryChannels_W40above.put(channel, 11);
				break;
			case 8:
				secondaryChannels_W40above.put(channel, 12);
				break;
			case 9:
				secondaryChannels_W40above.put(channel, 13);
				break;
			case 10:
				secondaryChannels_W40above.put(channel, null);
				break;
			case 11:
				secondaryChannels_W40above.put(channel, null);
				break;
			case 12:
				secondaryChannels_W40above.put(channel, null);
				break;
			case 13:
				secondaryChannels_W40above.put(channel, null);
				break;
			}
		}
	}
	
	private static SecondaryChannelGetter instance;
	private int[] channels = { 1,2,3,4,5,6,7,8,9,10,11,12,13 };
	private Map<Integer, Integer> secondaryChannels_W40above = new HashMap<Integer, Integer>();
	
}
