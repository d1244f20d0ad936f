package cn.edu.lantatec.ngsml.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataHelper 
{
	/**
	 * @return a copy of the map, keeping its key order
	 */
	public static Map<String, String> cloneMap(Map<String, String> map)
	{
		return new LinkedHashMap<String, String>(map);
	}
	
	
	/**
	 * @return a copy of the list that can grow or shrink on its own
	 */
	public static List<String> cloneList(List<String> list)
	{
		return new ArrayList<String>(list);
	}
	
	
	private DataHelper() {}
}
