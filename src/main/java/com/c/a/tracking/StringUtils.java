package com.c.a.tracking;

/**
 * Simple string library.
 * 
 */
class StringUtils
{

	/**
	 * Returns true if the given string is null or empty.
	 * 
	 * @param value String to test.
	 * @return True if the string is null or empty.
	 */
	protected static boolean isNullOrEmpty(String value)
	{
		// Whitespace-only strings are not treated as empty.
		return (value == null || value.equals(""));
	}
}
