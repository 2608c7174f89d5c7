package com.cavisson.ixrorio.gui.java.client.common;

import java.util.HashMap;

import pac1.Bean.Config;

/**
 * Key/value configuration of one recording, handed to ScriptLog and kept in Utils.scriptConfig.
 */
public class ScriptConfig
{
	private HashMap<String, String> params = new HashMap<String, String>();

	public void addConfigParam(String key, String value)
	{
		params.put(key, value);
	}

	/**
	 * A key never added is read from the installation settings (Config); "NA" when set nowhere,
	 * which the proxy callers take as "none".
	 */
	public String getValue(String key)
	{
		if (params.containsKey(key))
			return params.get(key);
		String value = Config.getValue(key);
		return value.equals("") ? "NA" : value;
	}
}
